/*
 * Shared keys and codes: the preference file and its keys, language codes, intent extra names, and
 * the field names, type codes and separator of FCM messages passed on by local broadcast.
 */
package jp.co.zenlabex.nes.smileface.util;

public class Constant {

    public static final String INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION = "single_play_ground_from_compertition";

    public static final String SHARE_PRE_NAME = "smiley_face_share_pre";
    public static final String SHARE_PRE_LANGUAGE = "language_settings";
    public static final String SHARE_PRE_BEST_SCORE = "best_score";
    /**
     * ComonUtils reads this key from the ENGINE_NAME preference file, not from SHARE_PRE_NAME.
     */
    public static final String SHARE_PRE_ESTIMATE_URL = "api_url";

    public static final String EN_LANGUAGE = "en";
    public static final String JA_LANGUAGE = "ja";

    public static final String INTENT_CREATE_ROM = "create_room";
    public static final String INTENT_GET_ROOM_ID = "get_room_id";
    public static final String INTENT_GET_USERNAME = "get_username";


    public static final String FCM_LOCAL_BROADCAST_INTENT = "fcm_local_broadcast_intent";

    public static final String FCM_MESSAGETYPE_FIELD = "MessageType";
    public static final String FCM_MESSAGE_FIELD = "Message";
    public static final String FCM_NICKNAME_FIELD = "NickName";
    /**
     * Message type codes carried in the MessageType field, numbered 1 to 4.
     */
    public static final int FCM_MESSAGE_TYPE_JOIN_ROOM = 1;
    public static final int FCM_MESSAGE_TYPE_UPDATE_SCORE = 2;
    public static final int FCM_MESSAGE_TYPE_RESUME_ROOM = 3;
    public static final int FCM_MESSAGE_TYPE_LOG_OUT = 4;
    public static final int FCM_MESSAGE_SCORE_NO_TOP_3 = -1;
    /**
     * Separates the parts packed into one FCM message string.
     */
    public static final String FCM_MESSAGE_BREAK_CHARACTER = ";";

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

}
