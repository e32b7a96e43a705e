/*
 * Gson model for one player, with JSON keys in capitalised form. RankTableAdapter orders players
 * by score and breaks ties by join time.
 */
package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

public class Player {

    @SerializedName("NickName")
    private String nickName;
    /**
     * RankTableAdapter treats a score of 0 or below as no score.
     */
    @SerializedName("Score")
    private int score;
    @SerializedName("Rank")
    private int currentRank;


    /**
     * Held as a string, not a boolean.
     */
    @SerializedName("IsOnline")
    private String isOnline;

    /**
     * Must match Constant.DATE_FORMAT for RankTableAdapter to order tied scores.
     */
    @SerializedName("JoinTime")
    private String joinTime;

    @SerializedName("IsHost")
    private boolean isHost;

    /**
     * Without an annotation Gson maps this under its field name.
     */
    private int roomID;

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public int getCurrentRank() {
        return currentRank;
    }

    public void setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
