package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the FieldAnalyst estimate replies: the HTTP-like status the server reports.
 */
public class FieldAnalystBase {

    /**
     * Gson fills it from the "status" key; it stays 0 when the key is absent.
     */
    @SerializedName("status")
    public int status;
}
