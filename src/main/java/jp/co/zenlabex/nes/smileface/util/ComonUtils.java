/*
 * Static helpers for the app's stored settings, localized strings, network checks, string trimming
 * and server addresses. The language is kept in the SHARE_PRE_NAME preference file, while the
 * stored server URL is read from the ENGINE_NAME file. The two repare methods overwrite public
 * static fields of ServerAPIConstant, so they must run before code reads those fields;
 * ApiEndpointBus only builds its shared endpoint again when RebuildAPIEndPoint is called.
 */
package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ComonUtils {
    private static final String TAG = "ComonUtils";
    /**
     * Code to handle choose photo intent, start from face settings screen.
     */
    public static final int CHOOSE_PHOTO_FROM_GALLARY = 100;
    /**
     * Code to handle take photo by camera intent.
     */
    public static final int TAKE_PHOTO_BY_CAMERA = 101;
    /**
     * Code to handle start from face settings screen CameraActivity
     */
    public static final int START_FROM_CAMERA_SCREEN = 102;

    /**
     * Falls back to "en" when no language has been saved yet.
     */
    public static String getSettingLanguage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constant.SHARE_PRE_NAME, Context.MODE_PRIVATE);
        return settings.getString(Constant.SHARE_PRE_LANGUAGE, Constant.EN_LANGUAGE);
    }

    public static void saveSettingLangugage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SHARE_PRE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Constant.SHARE_PRE_LANGUAGE, language);
        // commit writes to disk synchronously before returning, so a read that follows sees the
        // new language.
        editor.commit();
    }

    @NonNull
    public static String getStringFromLocale(Context context, Locale desiredLocale, int stringID) {
        String string = "";
        Configuration conf = context.getResources().getConfiguration();
        // Works on a copy so the caller's own configuration keeps its locale.
        Configuration localConf = new Configuration(conf);
        // API 17 and later get a localized context; older releases build a separate Resources over
        // the same assets with the copied configuration.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            localConf.setLocale(desiredLocale);
            Context localizedContext = context.createConfigurationContext(localConf);
            string = localizedContext.getResources().getString(stringID);
        } else {
            localConf.locale = desiredLocale;
            DisplayMetrics metrics = new DisplayMetrics();
            Resources resources = new Resources(context.getAssets(), metrics, localConf);
            string = resources.getString(stringID);
        }
        return string;
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected;
        try {
            // Any exception, including a null ConnectivityManager, is reported as not connected.
            isConnected = cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception ex) {
            isConnected = false;
        }
        Log.d(TAG, String.format("isNetworkConnected: %b", isConnected));
        return isConnected;
    }

    public static String trim(String string) {
        String returnValue = string;

        if (returnValue != null) {
            int len = returnValue.length();
            int st = 0;
            char[] val = returnValue.toCharArray();

            while ((st < len)
                    && ((val[st] <= ' ') || (val[st] == '　') ||
                    (val[st] == '\"') || val[st] == '\'')) {
                st++;
            }

            while ((st < len)
                    && ((val[len - 1] <= ' ') || (val[len - 1] == '　') ||
                    (val[len - 1] == '\"') || val[len - 1] == '\'')) {
                len--;
            }

            // When nothing was stripped, the same instance is returned.
            if ((st > 0) || (len < returnValue.length())) {
                returnValue = returnValue.substring(st, len);
            }
        }

        return returnValue;
    }

    /**
     * The timeout in milliseconds covers only connecting; true means connect did not throw, with
     * no request sent or response read, and a malformed URL gives false.
     */
    public static boolean isConnectedToServer(String url, int timeout) {
        try {
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void repareServerURL(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(Utilities.ENGINE_NAME, Context.MODE_PRIVATE);
        String storedURL = settings.getString(Constant.SHARE_PRE_ESTIMATE_URL, "");
        if (!storedURL.isEmpty())
            ServerAPIConstant.API_HOST = storedURL + "/";
    }

    public static void repareEstimateURL(Context ctx)
    {
        SharedPreferences settings = ctx.getSharedPreferences(Utilities.ENGINE_NAME, Context.MODE_PRIVATE);
        String storedURL = settings.getString(Constant.SHARE_PRE_ESTIMATE_URL, "");

        if (!storedURL.isEmpty())
        {
            ServerAPIConstant.API_ESTIMAGE_GA_URL = storedURL + ":" + ServerAPIConstant.API_ESTIMAT_PORT + ServerAPIConstant.API_ESTIMAGE_GA_API;
            ServerAPIConstant.API_ESTIMAGE_S_URL = storedURL + ":" + ServerAPIConstant.API_ESTIMAT_PORT + ServerAPIConstant.API_ESTIMAGE_S_API;
        }
    }
}
