package jp.co.zenlabex.nes.smileface.activity;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {
    /**
     * Set in onCreate, which runs before any activity, so getInstance is null only before
     * application startup.
     */
    private static MyApplication instance;
    private final String TAG = "MyApplication";
    private String roomID;
    private String nickName;
    private int competitionScore;
    /**
     * All session values start empty or zero each time the process starts; nothing here stores
     * them.
     */
    private int singleScore;

    // This method will be run only once throughout the application lifecycle.
    @Override
    public void onCreate() {
        super.onCreate();
        // Assign the application instance
        instance = this;
        // Setup default values for our object attributes
        roomID = "";
        nickName = "";
        competitionScore = 0;
        singleScore = 0;
    }

    // The static singleton method that returns the instance
    // of this Application class for the rest of the application components
    public static MyApplication getInstance() {
        return instance;
    }

    public String getRoomID() {
        // Every access is logged, so logs can hold the room ID and nick name.
        Log.d(TAG,String.format("Access RoomID: %s",roomID));
        return roomID;
    }
    public void setRoomID(String roomID) {
        Log.d(TAG,String.format("setRoomID to %s",roomID));
        this.roomID = roomID;
    }
    public String getNickName() {
        Log.d(TAG,String.format("Access NickName: %s",nickName));
        return nickName;
    }
    public void setNickName(String nickName) {
        Log.d(TAG,String.format("setNickName to %s",nickName));
        this.nickName = nickName;
    }
    public int getCompetitionScore() {
        Log.d(TAG,String.format("Access getCompetitionScore: %d",competitionScore));
        return competitionScore;
    }
    public int getSingleScore() {
        Log.d(TAG,String.format("Access getSingleScore: %d",singleScore));
        return singleScore;
    }
    public void setCompetitionScore(int competitionScore) {
        Log.d(TAG,String.format("setCompetitionScore to %d",competitionScore));
        this.competitionScore = competitionScore;
    }
    public void setSingleScore(int singleScore) {
        Log.d(TAG,String.format("setSingleScore to %d",singleScore));
        this.singleScore = singleScore;
    }

}
