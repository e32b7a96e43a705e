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
     * Shared by every instance; built once from the first Context passed in and kept until
     * RebuildAPIEndPoint clears it.
     */
    private static ApiEndpoint sApiEndpoint; // singleton.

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
     * Only the first construction, or the first after RebuildAPIEndPoint, builds a new endpoint,
     * so a changed server host takes effect only after a rebuild followed by a new instance.
     */
    public ApiEndpointBus(Context ctx) {
        if (sApiEndpoint == null) {
            sApiEndpoint = ApiClient.getClient(ctx).create(ApiEndpoint.class);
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
     * Clears the shared endpoint without recreating it; any method of an existing instance called
     * before another instance is constructed dereferences null.
     */
    public void RebuildAPIEndPoint()
    {
        sApiEndpoint = null;
    }
}
