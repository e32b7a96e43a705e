/*
 * Shows a guide screen before the camera. Tapping the button records in shared preferences that
 * the guide has been seen, then opens the camera screen for a result and passes along the screen
 * identifier this screen received. An OK result is passed back to this screen's caller and the
 * guide closes. A cancelled camera request closes the guide without setting a result, so the
 * caller gets Android's default RESULT_CANCELED.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.Utilities;

public class GuideCaptureActivity extends BaseActivity {
    /**
     * Screen identifier from the SCREEN_NAME extra, or PICK_PHOTO_SCREEN when the extra is absent;
     * it is forwarded to the camera unchanged.
     */
    private int previousScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_user_capture);

        // get intent data
        Intent mIntent = getIntent();
        previousScreen = mIntent.getIntExtra(Utilities.SCREEN_NAME, Utilities.PICK_PHOTO_SCREEN);
        // create font type
        Typeface font = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);
        // set to capture title
        TextView txtCaptureTitle = (TextView) findViewById(R.id.txtCaptureTitle);
        txtCaptureTitle.setTypeface(font);

        // set to t capture guide
        TextView txtCaptureGuide = (TextView) findViewById(R.id.txtCaptureGuide);
        txtCaptureGuide.setTypeface(font);

        // get got it button
        Button dialogButton = (Button) findViewById(R.id.btnGotIt);
        // on click listener
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // put into preference
                SharedPreferences mSharePre = getSharedPreferences(
                        Utilities.ENGINE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharePre.edit();
                // Storing false under FIRST_OPEN_CAMERA marks the guide as seen. commit() writes
                // synchronously, so the flag is saved before the camera starts.
                editor.putBoolean(Utilities.FIRST_OPEN_CAMERA, false);
                editor.commit();
                // Start camera screen
                Intent intent = new Intent(GuideCaptureActivity.this, CameraSurfaceActivity.class);
                intent.putExtra(Utilities.SCREEN_NAME, previousScreen);
                intent.putExtra(Utilities.FOR_RESULT, true);
                startActivityForResult(intent,
                        ComonUtils.TAKE_PHOTO_BY_CAMERA);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check request result
        if (resultCode == RESULT_OK) {
            // Both request codes end the same way: OK is passed up to this screen's caller and the
            // guide closes instead of staying on the back stack.
            if (requestCode == ComonUtils.CHOOSE_PHOTO_FROM_GALLARY) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == ComonUtils.TAKE_PHOTO_BY_CAMERA) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Otherwise request cancel
            if (requestCode == ComonUtils.TAKE_PHOTO_BY_CAMERA) {
                // finish current screen
                finish();
            }
        }
    }

}
