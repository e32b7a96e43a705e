package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.zenlabex.nes.smileface.util.ApiClient;
import jp.co.zenlabex.nes.smileface.util.ApiEndpointBus;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would: from the launcher intent, through the activities the app
 * starts, against the stand-in servers at SERVER_URL.
 */
public abstract class AppTestBase {
    protected static final String SERVER_URL = "http://127.0.0.1";
    /** A loopback address where nothing listens, standing in for "not this machine's server". */
    protected static final String NO_SERVER_URL = "http://127.0.0.2:1";

    protected Context context;

    @Before
    public void resetProcessState() {
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh process: clients and addresses start as the app ships them, except
        // that the fixed default address is replaced by one on this machine.
        ServerAPIConstant.API_HOST = NO_SERVER_URL + "/";
        ServerAPIConstant.API_ESTIMAGE_GA_URL = NO_SERVER_URL + "/";
        ServerAPIConstant.API_ESTIMAGE_S_URL = NO_SERVER_URL + "/";
        ApiClient.RebuildRetrofix();
        new ApiEndpointBus(context).RebuildAPIEndPoint();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("fieldAnalyst", Context.MODE_PRIVATE);
    }

    /** Starts the activity the manifest names for the launcher. */
    protected Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(context, found.get(0).activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** Runs the main thread until the condition holds, as background work and replies arrive. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits out the splash screen and returns the activity it routes to, or null for the dialog. */
    protected Activity afterSplash(Activity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(splash).peekNextStartedActivity() != null ? next(splash) : null;
    }

    protected void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
