package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;

/**
 * Server addresses and API names; the address fields are non-final so ComonUtils can replace them
 * from preferences at runtime.
 */
public class ServerAPIConstant {
    /**
     * Retrofit paths below have no leading slash, so this base must end in "/" for them to append
     * to it.
     */
    public static String API_HOST = "http://192.168.11.110/";
    public static String API_ESTIMAGE_GA_URL = "http://192.168.11.110/";
    public static String API_ESTIMAGE_S_URL = "http://192.168.11.110/";

    /**
     * These paths start with "/" because they follow the port directly when the estimate URLs are
     * rebuilt.
     */
    public static String API_ESTIMAGE_GA_API = "/FieldAnalyst/api/v1/estimate_ga";
    public static String API_ESTIMAGE_S_API = "/FieldAnalyst/api/v1/estimate_s";
    public static String API_ESTIMAT_PORT = "2396";

    /**
     * API create new room.
     */
    public static final String API_CREATE_NEW_ROOM = "GameServer/CreateRoom";

    /**
     * API join a available room.
     */
    public static final String API_JOIN_ROOM = "GameServer/JoinRoom";

    /**
     * API get user data in the same room.
     * This API will have a list of users in the room.
     */
    public static final String API_GET_ROOM_DATA = "GameServer/GetRoomData";

    /**
     * API update player score.
     */
    public static final String API_UPDATE_PLAYER_SCORE = "GameServer/UpdatePlayerScore";

    /**
     * API get top 3 player with highest score.
     */
    public static final String API_GET_TOP_SCORE = "GameServer/GetTopScore";

    /**
     * API register new user.
     */
    public static final String API_REGISTER = "GameServer/RegisterPlayer";


    /**
     * API logout player
     */

    public static final String API_LOG_OUT = "GameServer/Logout";

    /**
     * API estimate GA server.
     */
    public static final String API_ESTIMATE_GA = "api/v1/estimate_ga";

    /**
     * API param token
     */
    public static final String API_PARAM_TOKEN = "Token";

    /**
     * API param username
     */
    public static final String API_PARAM_NICKNAME = "NickName";

    /**
     * API param room id
     */
    public static final String API_PARAM_ROOM_ID = "RoomID";

    /**
     * API param score
     */
    public static final String API_PARAM_SCORE = "Score";

    /**
     * API param gender
     */
    public static final String API_PARAM_GENDER = "Gender";


    /**
     * API param age
     */
    public static final String API_PARAM_AGE = "Age";


    /**
     * Message type codes and error codes as the server reports them; values must stay in step with
     * the server.
     */
    public static final int MESSAGE_TYPE_CREATE_ROOM = 1;
    public static final int MESSAGE_TYPE_JOIN_ROOM = 2;
    public static final int MESSAGE_TYPE_GET_ROOM_DATA = 3;
    public static final int MESSAGE_TYPE_UPDATE_SCORE = 4;
    public static final int MESSAGE_TYPE_REGISTER = 5;
    public static final int MESSAGE_TYPE_LOG_OUT = 6;
    public static final int MESSAGE_TYPE_GET_TOP_SCORE = 7;

    public static final int ERR_CODE_OK = 0;
    public static final int ERR_CODE_AUTHENTICATE_FAIL = 1;
    public static final int ERR_CODE_INVALID_RAPAM = 2;
    public static final int ERR_CODE_INTERNAL_ERROR_OCCURED = 3;
    public static final int ERR_CODE_ROOM_IS_INVALID = 4;
    public static final int ERR_CODE_USER_NAME_EXIST = 5;
    public static final int ERR_CODE_NICK_NAME_EXIST = 6;

    /**
     * The context is not used; the current, possibly preference-overridden, host is returned.
     */
    public static String getApiHost(Context context) {
        return API_HOST;
    }
}
