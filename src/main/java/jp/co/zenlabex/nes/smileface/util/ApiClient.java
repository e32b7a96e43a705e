package jp.co.zenlabex.nes.smileface.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the game server from the saved server URL; RebuildRetrofit drops
 * it so that the next getClient reads the URL again.
 */
public class ApiClient {

    /**
     * Cached until RebuildRetrofit; the base URL is read only when the client is built.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient(Context ctx) {
        if (retrofit == null) {
            // Runs before the host is read, so the base URL follows the saved setting.
            ComonUtils.repareServerURL(ctx);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerAPIConstant.getApiHost(ctx))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the activities on the main thread.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    public static void RebuildRetrofit() {
        // Callers already holding the old client keep using the old address.
        retrofit = null;
    }
}
