package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Game server reply that also carries the players of a room, ordered by the server.
 */
public class MessageResponPlayer extends MessageRespondBase {

    /**
     * Null when the reply has no PlayerList key; the getter hands out this same list.
     */
    @SerializedName("PlayerList")
    private ArrayList<Player> playerList;

    public ArrayList<Player> getPlayerList() {
        return playerList;
    }
}
