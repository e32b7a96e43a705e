package jp.co.zenlabex.nes.smileface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import jp.co.zenlabex.nes.smileface.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsSplashThenSettingsDialogThatRejectsAnEmptyUrl() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreenActivity);

        assertNull(afterSplash(splash));
        Dialog settings = latestDialog();
        ((EditText) settings.findViewById(R.id.txtEstimateURL)).setText("  ");
        click(settings.findViewById(R.id.btnStartScrOK));

        assertEquals(splash.getString(R.string.str_error_input_estimate_url), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());
    }
}
