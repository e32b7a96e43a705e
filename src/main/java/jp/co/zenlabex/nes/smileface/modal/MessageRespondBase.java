package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of every game server reply: the message type and error code as ServerAPIConstant
 * names them, and a content string whose meaning depends on the message type.
 */
public class MessageRespondBase {

    /**
     * Gson maps the capitalised keys; a missing key leaves 0 for the numbers and null for the
     * content.
     */
    @SerializedName("MessageType")
    public int messageType;

    @SerializedName("ErrorCode")
    public int errorCode;

    @SerializedName("MessageContent")
    public String messageContent;
}
