package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import jp.co.zenlabex.nes.smileface.activity.MyApplication;
import jp.co.zenlabex.nes.smileface.activity.PickPhotoActivity;
import jp.co.zenlabex.nes.smileface.activity.RankTableActivity;
import jp.co.zenlabex.nes.smileface.activity.RegisterActivity;
import jp.co.zenlabex.nes.smileface.activity.StartGameActivity;
import jp.co.zenlabex.nes.smileface.activity.UsageAgreementActivity;
import jp.co.zenlabex.nes.smileface.adapter.RankTableAdapter;
import jp.co.zenlabex.nes.smileface.modal.Player;
import jp.co.zenlabex.nes.smileface.util.ApiEndpointBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppTestBase {

    private static String uniqueNickname() {
        return "p" + System.nanoTime() % 100000000L;
    }

    private void savedUser(String nickname) {
        prefs().edit().putString("api_url", SERVER_URL).putBoolean("have_agreed_usage_agreement", true)
                .putBoolean("used_guess_me", true).putString("Nick_Name", nickname).commit();
    }

    @Test
    public void firstRunSavesUrlAndLanguageThenAgreementOpensPickPhoto() throws Exception {
        Activity splash = launch();
        assertNull(afterSplash(splash));
        Dialog settings = latestDialog();
        click(settings.findViewById(R.id.imvJapanFlag));
        assertEquals("言語", ((TextView) settings.findViewById(R.id.txtStartScrDialogTitle)).getText().toString());
        ((EditText) settings.findViewById(R.id.txtEstimateURL)).setText(SERVER_URL);
        click(settings.findViewById(R.id.btnStartScrOK));
        waitFor(() -> started(splash) != null);

        assertEquals(SERVER_URL, prefs().getString("api_url", ""));
        ApiEndpointBus bus = new ApiEndpointBus(context);
        bus.RebuildAPIEndPoint();
        assertEquals("127.0.0.1", bus.getRoomData("1").request().url().host());
        assertEquals("ja", context.getSharedPreferences("smiley_face_share_pre", Context.MODE_PRIVATE)
                .getString("language_settings", ""));
        Activity agreement = next(splash);
        assertTrue(agreement instanceof UsageAgreementActivity);
        assertEquals("同意する", ((Button) agreement.findViewById(R.id.btnAgree)).getText().toString());

        click(agreement.findViewById(R.id.btnAgree));
        assertTrue(prefs().getBoolean("have_agreed_usage_agreement", false));
        assertTrue(next(agreement) instanceof PickPhotoActivity);
    }

    @Test
    public void settingsDialogRejectsMalformedAndUnreachableUrls() throws Exception {
        Activity splash = launch();
        afterSplash(splash);
        Dialog settings = latestDialog();
        EditText url = settings.findViewById(R.id.txtEstimateURL);

        url.setText("not a url");
        click(settings.findViewById(R.id.btnStartScrOK));
        assertEquals(splash.getString(R.string.str_error_estimate_url_invalid), ShadowToast.getTextOfLatestToast());

        url.setText(NO_SERVER_URL);
        click(settings.findViewById(R.id.btnStartScrOK));
        String expected = String.format(splash.getString(R.string.str_can_not_connect_url), NO_SERVER_URL);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(settings.isShowing());
        assertFalse(prefs().contains("api_url"));
    }

    @Test
    public void splashRoutesBySavedFlags() throws Exception {
        prefs().edit().putBoolean("have_agreed_usage_agreement", true).commit();
        assertTrue(afterSplash(launch()) instanceof PickPhotoActivity);

        prefs().edit().putBoolean("used_guess_me", true).commit();
        assertTrue(afterSplash(launch()) instanceof RegisterActivity);

        prefs().edit().putString("Nick_Name", "someone").commit();
        assertTrue(afterSplash(launch()) instanceof StartGameActivity);
    }

    private Activity register(String nickname) throws Exception {
        savedUser("");
        Activity register = afterSplash(launch());
        Button button = register.findViewById(R.id.btnRegister);
        assertFalse(button.isEnabled());
        ((EditText) register.findViewById(R.id.editNickname)).setText(nickname);
        ((ToggleButton) register.findViewById(R.id.tgGender)).setChecked(true);
        ((Spinner) register.findViewById(R.id.spinAge)).setSelection(29);
        click(button);
        return register;
    }

    private String shownMessage() {
        return ((TextView) latestDialog().findViewById(R.id.lblMessage)).getText().toString();
    }

    @Test
    public void registerSavesThePlayerAndRejectsTakenOrLongNicknames() throws Exception {
        String nickname = uniqueNickname();
        Activity first = register(nickname);
        waitFor(() -> started(first) != null);
        assertEquals(nickname, prefs().getString("Nick_Name", ""));
        assertTrue(prefs().getBoolean("gender", false));
        assertEquals(29, prefs().getInt("age", -1));
        assertTrue(next(first) instanceof StartGameActivity);

        Activity taken = register(nickname);
        waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.lblMessage) != null);
        assertEquals(taken.getString(R.string.exist_nickname), shownMessage());
        assertNull(started(taken));

        Activity tooLong = register("abcdefghijklmnop");
        assertEquals(String.format(tooLong.getString(R.string.nickname_over_length), 15), shownMessage());
        click(latestDialog().findViewById(R.id.btnDialogOK));
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void screensReportAFailedCallAndALostNetwork() throws Exception {
        savedUser("");
        prefs().edit().putString("api_url", NO_SERVER_URL).commit();
        Activity register = afterSplash(launch());
        ((EditText) register.findViewById(R.id.editNickname)).setText("someone");
        click(register.findViewById(R.id.btnRegister));
        waitFor(() -> register.getString(R.string.str_dialog_server_error_content).equals(alertMessage()));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> register.getString(R.string.str_no_internet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuDisablesPlayWithoutNetwork() throws Exception {
        savedUser("someone");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity menu = afterSplash(launch());

        assertFalse(menu.findViewById(R.id.btnStartGameGuessAge).isEnabled());
        assertFalse(menu.findViewById(R.id.btnStartGameSingleMode).isEnabled());
        assertFalse(menu.findViewById(R.id.btnStartGameCompMode).isEnabled());
        assertTrue(menu.findViewById(R.id.btnStartGameSetting).isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txtNoInternet).getVisibility());
    }

    private void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuEndsOnTheSecondBackPress() throws Exception {
        savedUser("someone");
        Activity menu = afterSplash(launch());
        pressBack(menu);
        assertEquals(menu.getString(R.string.str_back_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        pressBack(menu);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuSettingsRelabelsOnOkAndKeepsAllOnCancel() throws Exception {
        savedUser("someone");
        Activity menu = afterSplash(launch());
        Button guessAge = menu.findViewById(R.id.btnStartGameGuessAge);

        click(menu.findViewById(R.id.btnStartGameSetting));
        Dialog settings = latestDialog();
        // A touch beside the fields leaves the keyboard hidden.
        click((View) settings.findViewById(R.id.txtStartScrDialogTitle).getParent().getParent());
        assertFalse(shadowOf((InputMethodManager) menu.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        click(settings.findViewById(R.id.radJapan));
        click(settings.findViewById(R.id.btnStartScrCancel));
        assertEquals("Guess age", guessAge.getText().toString());
        assertEquals("en", context.getSharedPreferences("smiley_face_share_pre", Context.MODE_PRIVATE)
                .getString("language_settings", "en"));

        click(menu.findViewById(R.id.btnStartGameSetting));
        Dialog again = latestDialog();
        click(again.findViewById(R.id.radJapan));
        click(again.findViewById(R.id.btnStartScrOK));
        waitFor(() -> !again.isShowing());
        assertEquals("年齢推定", guessAge.getText().toString());

        // The next screen opened reads the saved language too.
        Activity restarted = afterSplash(launch());
        assertEquals("設定", ((Button) restarted.findViewById(R.id.btnStartGameSetting)).getText().toString());
    }

    @Test
    public void registerLeftBeforeTheReplyOpensNoLoadingDialog() throws Exception {
        // A game server that takes the request and answers nothing until it closes.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.4"))) {
            savedUser("");
            prefs().edit().putString("api_url", "http://127.0.0.4:" + slow.getLocalPort()).commit();
            Activity splash = launch();
            waitFor(() -> started(splash) != null);
            ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup();
            ((EditText) register.get().findViewById(R.id.editNickname)).setText("someone");
            click(register.get().findViewById(R.id.btnRegister));
            register.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(latestDialog() instanceof ProgressDialog);
        }
        waitFor(() -> alertMessage() != null);
    }

    private static Player player(String nickname, int score) {
        Player player = new Player();
        player.setNickName(nickname);
        player.setScore(score);
        player.setJoinTime("2026-12-13 10:00:00");
        return player;
    }

    private static String order(RankTableAdapter adapter) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.append(((Player) adapter.getItem(i)).getNickName());
        }
        return order.toString();
    }

    @Test
    public void rankTableMovesADroppingScoreBelowHigherScoresOnly() throws Exception {
        RankTableAdapter adapter = new RankTableAdapter(context, "b");
        adapter.setUserList(Arrays.asList(player("a", 50), player("b", 40), player("c", 30)));
        adapter.userChangedScore("a", 35);
        assertEquals("bac", order(adapter));
        adapter.userChangedScore("a", 10);
        assertEquals("bca", order(adapter));
        assertEquals(10, adapter.getUserScore("a"));
    }

    private View ownRow(Activity table, ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (table.getString(R.string.str_you).equals(((TextView) row.findViewById(R.id.txtNickName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void competitionJoinsRanksAndLogsOut() throws Exception {
        String nickname = uniqueNickname();
        savedUser(nickname);
        Activity menu = afterSplash(launch());
        click(menu.findViewById(R.id.btnStartGameCompMode));
        Activity join = next(menu);
        assertEquals(nickname, ((TextView) join.findViewById(R.id.txtNickName)).getText().toString());

        click(join.findViewById(R.id.btnJoinRoom));
        waitFor(() -> started(join) != null);
        assertFalse(MyApplication.getInstance().getRoomID().isEmpty());
        RankTableActivity table = next(join);
        // The rank table goes straight on to competition play.
        Activity play = next(table);
        assertEquals(View.VISIBLE, play.findViewById(R.id.txtYourRank).getVisibility());

        // A better score is sent, and the server's rank and score come back to the play screen.
        TextView rank = play.findViewById(R.id.txtYourRank);
        waitFor(() -> "-".equals(rank.getText().toString()));
        click(play.findViewById(R.id.btnGallery));
        shadowOf(play).receiveResult(shadowOf(play).getNextStartedActivity(), Activity.RESULT_OK, galleryPick(0xF0F0F0));
        click(play.findViewById(R.id.btnHowLook));
        pressDialogButton(R.string.str_ok);
        waitFor(() -> !"-".equals(rank.getText().toString()));
        String score = ((TextView) play.findViewById(R.id.txtScore)).getText().toString();
        assertEquals(score, ((TextView) play.findViewById(R.id.txtBestScore)).getText().toString());
        assertEquals(Integer.parseInt(score), MyApplication.getInstance().getCompetitionScore());

        // The rank table shows the room, own row as "you" with that score, the top row coloured.
        click(table.findViewById(R.id.btnUpdateScore));
        ListView list = table.findViewById(R.id.listRank);
        waitFor(() -> list.getAdapter().getCount() > 0 && ownRow(table, list) != null
                && score.equals(((TextView) ownRow(table, list).findViewById(R.id.txtScore)).getText().toString()));
        View top = list.getAdapter().getView(0, null, list);
        assertEquals(table.getColor(R.color.colorRankTop1), ((TextView) top.findViewById(R.id.txtScore)).getCurrentTextColor());

        click(table.findViewById(R.id.btnLogOut));
        pressDialogButton(R.string.str_ok);
        waitFor(() -> started(table) != null);
        assertTrue(next(table) instanceof StartGameActivity);
    }
}
