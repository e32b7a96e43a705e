package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import jp.co.zenlabex.nes.smileface.activity.GuessMeActivity;
import jp.co.zenlabex.nes.smileface.activity.RegisterActivity;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest extends AppTestBase {

    /** Agreed, first photo not yet picked: the app opens PickPhoto, which hands a gallery pick to GuessMe. */
    private GuessMeActivity guessMeFromGallery(String serverUrl) throws Exception {
        prefs().edit().putString("api_url", serverUrl).putBoolean("have_agreed_usage_agreement", true).commit();
        Activity pick = afterSplash(launch());
        assertEquals(1, shadowOf(pick).getLastRequestedPermission().requestCode);
        shadowOf(pick.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        click(pick.findViewById(R.id.btnChoosePhoto));
        Intent chooser = started(pick);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, galleryPick(0xE0C0A0));
        return next(pick);
    }

    private void confirmHowDoILook(Activity activity, int button) {
        click(activity.findViewById(button));
        pressDialogButton(R.string.str_ok);
    }

    @Test
    public void galleryPickIsStoredAndGuessMeShowsGenderAndAge() throws Exception {
        GuessMeActivity guess = guessMeFromGallery(SERVER_URL);
        Bitmap stored = ImageUtil.getTakenPhotoFromStorage(context);
        assertEquals(64, stored.getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) guess.findViewById(R.id.takenImage)).getDrawable()).getBitmap();
        assertEquals(48, shown.getHeight());

        confirmHowDoILook(guess, R.id.btnGuessMe);
        TextView result = guess.findViewById(R.id.txtGuessResult);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertTrue(result.getText().toString().matches("(Male|Female), \\d+"));

        Button next = guess.findViewById(R.id.btnGuessMe);
        assertEquals(guess.getString(R.string.str_start_register), next.getText().toString());
        click(next);
        assertTrue(prefs().getBoolean("used_guess_me", false));
        assertTrue(next(guess) instanceof RegisterActivity);
    }

    @Test
    public void guessMeAsksForAnotherPhotoOnAnErrorStatus() throws Exception {
        // An estimate server on another loopback address that cannot read any face.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.3", 2396), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"status\":400}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            GuessMeActivity guess = guessMeFromGallery("http://127.0.0.3");
            confirmHowDoILook(guess, R.id.btnGuessMe);
            waitFor(() -> guess.getString(R.string.str_confrim_try_another).equals(alertMessage()));
            assertEquals(View.INVISIBLE, guess.findViewById(R.id.txtGuessResult).getVisibility());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void guessMeShowsTheServerErrorWhenNoServerAnswers() throws Exception {
        GuessMeActivity guess = guessMeFromGallery("http://127.0.0.2");
        confirmHowDoILook(guess, R.id.btnGuessMe);
        waitFor(() -> guess.getString(R.string.str_dialog_server_error_content).equals(alertMessage()));
    }

    @Test
    public void singleModeShowsTheScoreAndKeepsTheBestOnlyWhenHigher() throws Exception {
        prefs().edit().putString("api_url", SERVER_URL).putBoolean("have_agreed_usage_agreement", true)
                .putBoolean("used_guess_me", true).putString("Nick_Name", "someone").commit();
        Activity menu = afterSplash(launch());
        click(menu.findViewById(R.id.btnStartGameSingleMode));
        Activity single = next(menu);
        TextView score = single.findViewById(R.id.txtScore);
        TextView best = single.findViewById(R.id.txtBestScore);
        assertEquals("-", best.getText().toString());

        click(single.findViewById(R.id.btnGallery));
        shadowOf(single).receiveResult(shadowOf(single).getNextStartedActivity(), Activity.RESULT_OK, galleryPick(0xF0F0F0));
        confirmHowDoILook(single, R.id.btnHowLook);
        waitFor(() -> score.getText().length() > 0);
        int first = Integer.parseInt(score.getText().toString());
        assertTrue(first > 0 && first <= 100);
        assertEquals(String.valueOf(first), prefs().getString("your_best_score_single", ""));
        assertEquals(String.valueOf(first), best.getText().toString());
        assertEquals(View.VISIBLE, single.findViewById(R.id.starFrame).getVisibility());

        // "Estimate again" resets the screen; a darker photo scores lower and the best stays.
        Button howLook = single.findViewById(R.id.btnHowLook);
        assertEquals(single.getString(R.string.str_estimate_again), howLook.getText().toString());
        click(howLook);
        assertEquals(View.VISIBLE, single.findViewById(R.id.layoutPickIcons).getVisibility());
        click(single.findViewById(R.id.btnGallery));
        shadowOf(single).receiveResult(shadowOf(single).getNextStartedActivity(), Activity.RESULT_OK, galleryPick(0x404040));
        confirmHowDoILook(single, R.id.btnHowLook);
        waitFor(() -> score.getText().length() > 0);
        assertTrue(Integer.parseInt(score.getText().toString()) < first);
        assertEquals(String.valueOf(first), prefs().getString("your_best_score_single", ""));
        assertEquals(String.valueOf(first), best.getText().toString());
    }
}
