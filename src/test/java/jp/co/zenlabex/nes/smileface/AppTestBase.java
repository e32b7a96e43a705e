package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jp.co.zenlabex.nes.smileface.util.ApiClient;
import jp.co.zenlabex.nes.smileface.util.ApiEndpointBus;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
    public void resetProcessState() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh process: clients and addresses start as the app ships them, except
        // that the fixed default address is replaced by one on this machine.
        ServerAPIConstant.API_HOST = NO_SERVER_URL + "/";
        ServerAPIConstant.API_ESTIMAGE_GA_URL = NO_SERVER_URL + "/";
        ServerAPIConstant.API_ESTIMAGE_S_URL = NO_SERVER_URL + "/";
        // Dropped after the addresses change, so the first getClient builds from them.
        ApiClient.RebuildRetrofit();
        // The field is private and static, so it is cleared by reflection; a value left by an
        // earlier test would carry over.
        Field endpoint = ApiEndpointBus.class.getDeclaredField("sApiEndpoint");
        endpoint.setAccessible(true);
        endpoint.set(null, null);
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("fieldAnalyst", Context.MODE_PRIVATE);
    }

    /** Starts the activity the manifest names for the launcher. */
    protected Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first launcher match is taken.
        intent.setClassName(context, found.get(0).activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component; the unchecked cast means a wrong T fails
        // only where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, as a shown screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that was started, passing over permission requests. */
    protected Intent started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // Permission requests are recorded as started activities, so they are skipped here.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            shadowOf(from).getNextStartedActivity();
            intent = shadowOf(from).peekNextStartedActivity();
        }
        return intent;
    }

    /** Opens the screen of the app that was started next. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        // Peeking first makes a missing start fail with a message instead of a null intent.
        assertNotNull("no activity started", started(from));
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main thread until the condition holds, as background work and replies arrive. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper each round so posted replies run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(50);
        }
        // Checked once more so a timeout fails here rather than later.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Waits out the splash screen and returns the activity it routes to, or null for the dialog. */
    protected Activity afterSplash(Activity splash) throws Exception {
        // The dialog already showing is remembered, so only a new one counts.
        Dialog before = latestDialog();
        waitFor(() -> started(splash) != null || (latestDialog() != before && latestDialog().isShowing()));
        return started(splash) != null ? next(splash) : null;
    }

    protected void click(View view) {
        // Idling before and after lets pending layout and posted work settle around the click.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the gallery hands back for a picked picture of one colour. */
    protected Intent galleryPick(int rgb) throws Exception {
        // A 64x48 PNG of one colour; the URI ends with the colour so each picture has its own
        // entry.
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/" + rgb);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    /** Presses the button of the latest dialog that shows the given text. */
    protected void pressDialogButton(int textId) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Only the positive and negative buttons are searched.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().toString().equals(context.getString(textId))) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no such button");
    }

    /** The message of the alert dialog on screen, or null. */
    protected String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
