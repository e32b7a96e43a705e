package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;

import jp.co.zenlabex.nes.smileface.modal.MessageResponPlayer;
import jp.co.zenlabex.nes.smileface.modal.MessageRespondBase;

import retrofit2.Call;

/**
 * Thin wrapper over ApiEndpoint that fills in the current authentication token on each call, so
 * callers pass only room and player data.
 */
public class ApiEndpointBus {

    /**
     * Shared by every instance; built once from the first Context passed in and built again by
     * RebuildAPIEndPoint.
     */
    private static ApiEndpoint sApiEndpoint; // singleton.

    private Context mContext;

    private GetTableCallback mGetTableCallback;

    private String mUserName;
    private String mPassword;

    public interface GetTableCallback {
        void onSuccess();
        void onFailure(Exception ex);
    }

    public void setGetTableCallback(GetTableCallback getTableCallback)
    {
        mGetTableCallback = getTableCallback;
    }


    /**
     * Only the first construction builds the endpoint; a changed server host takes effect through
     * RebuildAPIEndPoint.
     */
    public ApiEndpointBus(Context ctx) {
        mContext = ctx;
        if (sApiEndpoint == null) {
            RebuildAPIEndPoint();
        }
    }

    /**
     * The token is read when the Call is created, not when it runs, so a Call built before
     * re-authentication carries the older token.
     */
    public Call<MessageRespondBase> createNewRom(String nickName) {
        return sApiEndpoint.createNewRoom(Authentication.getInstance().getToken(), nickName);
    }

    public Call<MessageRespondBase> joinRoom(String roomID, String nickName) {
        return sApiEndpoint.joinRoom(Authentication.getInstance().getToken(), roomID, nickName);
    }

    public Call<MessageResponPlayer> getRoomData(String roomID) {
        return sApiEndpoint.getRoomData(Authentication.getInstance().getToken(), roomID);
    }

    public Call<MessageRespondBase> updatePlayerScore(String roomID, String nickName, int score) {
        return sApiEndpoint.updatePlayerScore(Authentication.getInstance().getToken(), roomID, nickName, score);
    }
    public Call<MessageRespondBase> getTopScore(String roomID, String nickName) {
        return sApiEndpoint.getTopScore(Authentication.getInstance().getToken(), roomID, nickName);
    }

    public Call<MessageRespondBase> registerPlayer(String nickName, boolean gender, int age) {
        return sApiEndpoint.registerPlayer(Authentication.getInstance().getToken(), nickName, gender, age);
    }
    public Call<MessageResponPlayer> logout(String RoomID, String nickName) {
        return sApiEndpoint.logout(Authentication.getInstance().getToken(), RoomID, nickName);
    }

    /**
     * Builds the shared endpoint again from the current client, so every instance uses it at once.
     */
    public void RebuildAPIEndPoint()
    {
        sApiEndpoint = ApiClient.getClient(mContext).create(ApiEndpoint.class);
    }
}
