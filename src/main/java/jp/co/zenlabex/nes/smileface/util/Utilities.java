package jp.co.zenlabex.nes.smileface.util;

import android.Manifest;

import java.nio.charset.Charset;

/**
 * Utilities of application.
 */
public class Utilities {

    public static final String NICK_NAME = "Nick_Name";
    /**
     * Matches the 15-character nickname limit stated for the server API.
     */
    public static final int MAX_CHARACTER_NICK_NAME = 15;
    public static final String FIRST_OPEN_CAMERA = "First_time_open_camera";

    public static final String YOUR_BEST_SCORE_SINGLE = "your_best_score_single";
    public static final String YOUR_BEST_SCORE_COMPETITION = "your_best_score_competition";

    public static String GUESS_ME_PHOTO = "GuessMePhoto";
    /**
     * TIME Out.
     */
    public static final int TIME_OUT = 15000;

    /**
     * Default quality of image after resize.
     */
    public static final int MAX_QUALITY = 100;

    /**
     * Max size of image uploaded to server.
     */
    public static final int MAX_IMAGE_SIZE = 300;

    /**
     * Image content type to post to server.
     */
    public static final String IMAGE_CONTENT_TYPE = "image/jpeg";
    public static final String IMAGE_COLLATE_FILE_NAME = "queryImage.jpg";

    public static final String FOR_RESULT = "for_result";

    public static final String REQUEST_IMAGE_CAPTURE_NAME_1 = "/face_image_1.jpg";
    public static final String ENGINE_NAME = "fieldAnalyst";
    public static final String GUESS_GENDER_RESULT = "gender";
    public static final String GUESS_AGE_RESULT= "age";

    /**
     * Yes, No value.
     */
    public static final int NONE = 0;
    public static final int OK = 1;
    /**
     * Id display screen name.
     */
    public static final String SCREEN_NAME = "ScreenName";
    /**
     * Used to start get image from gallery
     */
    public static final int PICK_PHOTO_SCREEN = 1;
    /**
     * request code to request capture image from camera
     */
    public static final int REQUEST_CAMERA = 50;

    /**
     * Used to start guess me screen when finish getting image.
     */
    public static final int GUESS_ME_SCREEN = 2;
    /**
     * Used to start single mode screen when finish getting image.
     */
    public static final int SINGLE_MODE_SCREEN = 3;

    /**
     * Used to put gender value
     */
    public static final String GENDER = "gender";

    /**
     * Used to put age value
     */
    public static final String AGE = "age";

    /**
     * Faces frame type for single play
     */
    public static final String FACE_TYPE = "faeType";
    public static final String SMILEY_FACE = "0";
    public static final String NORMAL_FACE = "1";

    /**
     * Used when get StatusCode from ServerResponse.
     */
    public static final int STATUS_CODE_OK = 200;
    /**
     * HTTP status codes checked against server responses.
     */
    public static final int STATUS_CODE_APP_ERROR = 400;
    public static final int STATUS_CODE_SERVER_ERROR = 500;

    /**
     * Charset to encode to message to UTF-8
     */
    public static final Charset CHARSET = Charset.forName("UTF8");

    /**
     *  Utf 8 char set
     */
    public static final String CHAR_ENCODING = "utf-8";


    /**
     * header boundary
     */
    public static final String HEADER_BOUNDARY = "5248155542411";

    /**
     * Intent extra key; its name matches ComonUtils.START_FROM_CAMERA_SCREEN but this one is a
     * String key, not a request code.
     */
    public static final String BACK_FROM_CAMERA = "back_from_camera";
    public static final String START_FROM_CAMERA_SCREEN = "start_from_camera";

    /**
     * Guess gender value
     */
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    /**
     * Font MV boli
     */
    public static final String FONT_MV_BOLI = "fonts/mvboli.ttf";

    /**
     * Extract face image size
     */
    public static final int CLIP_W = 530;
    /**
     * Face clip rectangle in pixels, 530 by 707 at offset 100, 200.
     */
    public static final int CLIP_H = 707;
    public static final int CLIP_X = 100;
    public static final int CLIP_Y = 200;

    /**
     * AF weight value
     */
    public static final int AF_AREA_WEIGHT = 1000;

    /**
     * AF min area value
     */
    public static final int AF_AREA_MIN = -1000;

    /**
     * AF max area value
     */
    public static final int AF_AREA_MAX = 1000;
    /**
     * Milliseconds the splash screen is shown.
     */
    public static final int SPLASH_SCREEN_TIME = 2000;

    /**
     * Requested together under PERMISSION_ALL.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    // define permission request code.
    public static final int PERMISSION_ALL = 1;

    public static final String HAVE_AGREED_USAGE_AGREEMENT = "have_agreed_usage_agreement";
    public static final String USED_PICK_PHOTO = "used_guess_me";
}
