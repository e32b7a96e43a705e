/*
 * Shows a splash layout, waits on a background thread, then routes the user from stored
 * preferences. A user who has not accepted the usage agreement gets a setting dialog for language
 * and the estimate server URL. Pressing OK checks the URL's format, then tests it off the UI
 * thread. A reachable URL is saved, the API clients are rebuilt and the dialog is dismissed. Its
 * dismiss listener saves a changed language, opens the usage agreement screen and finishes this
 * activity.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.util.ApiClient;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.Constant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Built by openSettingDialog; refreshDialogLanguage looks up the dialog's labels through it,
     * and the ping result dismisses it.
     */
    private AlertDialog settingAlertDialog;
    /**
     * Language read from settings when the dialog opens; it is compared with changedLanguage on
     * dismiss so the setting is only saved when it differs.
     */
    private String defaultLanguage;
    private String changedLanguage;
    /**
     * Each OK press that passes the format check replaces this with a new task.
     */
    private AsyncTask<Integer, Integer, String> validateUrlAsyn;
    private String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the log tag for the start and end messages below.
        className = getClass().getSimpleName();
        Log.d(className, "onCreate Start");

        //show SplashScreen Activity
        setContentView(R.layout.activity_splash_screen);
        //show start screen and open setting dialog
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Show SplashScreen at 2 seconds
                try {
                    Thread.sleep(Utilities.SPLASH_SCREEN_TIME);
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and routing still goes ahead.
                    e.printStackTrace();
                }
                // Start new Activity
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every flag defaults to false, so a first launch with empty preferences
                        // goes to the setting dialog.
                        SharedPreferences preference = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
                        boolean isAgreed = preference.getBoolean(Utilities.HAVE_AGREED_USAGE_AGREEMENT, false);
                        boolean isPickPhoto = preference.getBoolean(Utilities.USED_PICK_PHOTO, false);

                        if (isAgreed) {
                            if (isPickPhoto) {
                                String userName = preference.getString(Utilities.NICK_NAME, "");
                                // An empty stored nickname (the default) sends the user to
                                // registration instead of the game.
                                if (userName.length() > 0){

                                    Intent setScr = new Intent(getApplicationContext(), StartGameActivity.class);
                                    startActivity(setScr);
                                }
                                else {
                                    Intent setScr = new Intent(SplashScreenActivity.this, RegisterActivity.class);
                                    startActivity(setScr);
                                }
                            } else {
                                Intent setScr = new Intent(getApplicationContext(), PickPhotoActivity.class);
                                startActivity(setScr);
                            }
                            // Only the agreed branch finishes here; in the dialog branch the
                            // activity stays open until the dialog's dismiss listener finishes it.
                            finish();
                        }else{
                            openSettingDialog();
                        }
                    }
                });
            }
            }).start();
        lockBackKey();
        Log.d(className, "onCreate End");
    }

    /**
     * open setting dialog
     */
    private void openSettingDialog(){
        Log.d(className, "openSettingDialog start");
        //show Setting Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this, R.style.SettingDialogStyle);
        FrameLayout fl = new FrameLayout(SplashScreenActivity.this);
        builder.setView(fl);
        Typeface lblFontType = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);

        settingAlertDialog = builder.create();
        // Window features must be requested before the dialog's content is set up, so this comes
        // before show().
        settingAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = settingAlertDialog.getLayoutInflater();
        // With a root given, inflate attaches the layout to fl and returns fl, so view is the
        // frame, and the lookups below search its children.
        View view = inflater.inflate(R.layout.setting_dialog, fl);
        TextView txtStartScrDialogTitle = (TextView) view.findViewById(R.id.txtStartScrDialogTitle);
        final RadioButton radEnglish = (RadioButton) view.findViewById(R.id.radEnglish);
        final RadioButton radJapanes = (RadioButton) view.findViewById(R.id.radJapan);
        ImageView imvEnglishFlag = (ImageView)view.findViewById(R.id.imvEnglishFlag);
        ImageView imvJapanFlag =  (ImageView)view.findViewById(R.id.imvJapanFlag);
        Button btnOK = (Button) view.findViewById(R.id.btnStartScrOK);
        Button btnCancel = (Button) view.findViewById(R.id.btnStartScrCancel);
        final EditText txtEstimateURL = (EditText) view.findViewById(R.id.txtEstimateURL);

        SharedPreferences preference = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
        // Pre-fills the last saved URL, or the bundled default when none was stored.
        txtEstimateURL.setText(preference.getString(Constant.SHARE_PRE_ESTIMATE_URL, getString(R.string.str_default_estimate_url)));

        // Set LabelType and button font
        btnCancel.setTypeface(lblFontType);
        btnOK.setTypeface(lblFontType);
        txtStartScrDialogTitle.setTypeface(lblFontType);

        // action for image flag
        imvEnglishFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radEnglish.setChecked(true);
                Log.d(defaultLanguage, "english");
            }
        });

        // action for jpnese flag
        imvJapanFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radJapanes.setChecked(true);
            }
        });

        //enagle to click and change view
        radEnglish.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener also fires when the button is unchecked; the isChecked test makes
                // only the newly selected language trigger a refresh.
                if (radEnglish.isChecked()) {
                    refreshDialogLanguage(Constant.EN_LANGUAGE);
                }
            }
        });

        //enagle to click and change view
        radJapanes.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (radJapanes.isChecked()) {
                    refreshDialogLanguage(Constant.JA_LANGUAGE);
                }
            }
        });

        //Get Language
        defaultLanguage = ComonUtils.getSettingLanguage(this);
        changedLanguage = defaultLanguage;
        // Any stored value other than English selects Japanese.
        if (defaultLanguage.equals(Constant.EN_LANGUAGE)) {
            radEnglish.setChecked(true);
        } else {
            radJapanes.setChecked(true);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changedLanguage = defaultLanguage;
                settingAlertDialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is taken from the radio buttons at OK time, so flag taps before OK
                // count and the ping's error message uses this language.
                changedLanguage = radEnglish.isChecked() ? Constant.EN_LANGUAGE : Constant.JA_LANGUAGE;
                String estimateURL = txtEstimateURL.getText().toString().trim();
                if(validateServerURL(estimateURL)){
                    // if connected to server, close dialog
                    pingServerURL(estimateURL);
                }
            }
        });

        // With Cancel disabled, the outside-touch and back-key blocks below leave a successful
        // ping after OK as the only way the shown code closes the dialog.
        btnCancel.setEnabled(false);

        // event on cancel
        settingAlertDialog.setCanceledOnTouchOutside(false);
        settingAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes every back key event so the dialog cannot be closed
                    // without a reachable URL.
                    return true;
                }
                return false;
            }
        });

        settingAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissal always leads to the usage agreement screen; the language is written
                // only when it differs from the one loaded at open.
                if (!defaultLanguage.equals(changedLanguage)) {
                    ComonUtils.saveSettingLangugage(SplashScreenActivity.this, changedLanguage);
                }
                //Start new Activity
                Intent setScr = new Intent(getApplicationContext(), UsageAgreementActivity.class);
                startActivity(setScr);
                finish();
            }
        });

        // Hide soft keyboard if click outside editText
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
            }
        }
        );

        //Show Dialog
        settingAlertDialog.show();
        Log.d(className, "openSettingDialog End");
    }

    /**
     * refresh language when user change language
     *
     * @param selectedLanguage selected Language
     */
    private void refreshDialogLanguage(String selectedLanguage) {
        Log.d(className, "refreshDialogLanguage start");
        Button btnOK = (Button) settingAlertDialog.findViewById(R.id.btnStartScrOK);
        Button btnCancel = (Button) settingAlertDialog.findViewById(R.id.btnStartScrCancel);
        TextView dialogTitile = (TextView) settingAlertDialog.findViewById(R.id.txtStartScrDialogTitle);
        TextView lblEstimateURL = (TextView) settingAlertDialog.findViewById(R.id.lblEstimateURL);
        if(btnOK != null) {
            btnOK.setText(ComonUtils.getStringFromLocale(this, new Locale(selectedLanguage), R.string.str_ok));
        }
        if(btnCancel != null) {
            btnCancel.setText(ComonUtils.getStringFromLocale(this, new Locale(selectedLanguage), R.string.str_cancel));
        }
        if(dialogTitile != null) {
            dialogTitile.setText(ComonUtils.getStringFromLocale(this, new Locale(selectedLanguage), R.string.str_language));
        }
        if(lblEstimateURL != null) {
            lblEstimateURL.setText(ComonUtils.getStringFromLocale(this, new Locale(selectedLanguage), R.string.str_estimate_url));
        }
    }

    private boolean validateServerURL(String endPoint) {
        if(endPoint.length() <= 0) {
            Toast.makeText(this, ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_error_input_estimate_url), Toast.LENGTH_SHORT).show();
            return false;
        } else if(!URLUtil.isValidUrl(endPoint)) {
            Toast.makeText(this, ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_error_estimate_url_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Only called after validateServerURL passed, so endPoint is non-empty here.
     */
    private void pingServerURL(final String endPoint) {
        validateUrlAsyn = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // Encodes the result as a string: empty means the server answered, otherwise the
                // failing URL is returned for the error message.
                return ComonUtils.isConnectedToServer(endPoint, 1000) ? "" : endPoint;
            }

            @Override
            protected void onPostExecute(String errorURL) {
                // Runs on the UI thread, so it can write preferences, rebuild clients and dismiss
                // the dialog directly.
                if (errorURL.isEmpty()) {
                    SharedPreferences preference = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(Constant.SHARE_PRE_ESTIMATE_URL, endPoint);
                    // commit writes synchronously, so the new URL is stored before the rebuild
                    // calls below run.
                    editor.commit();
                    // rebuild Retrofit with latest endpoint
                    ApiClient.RebuildRetrofit();
                    getAPIEndPoint().RebuildAPIEndPoint();
                    ComonUtils.repareEstimateURL(SplashScreenActivity.this);
                    // Dismissing triggers the dismiss listener, which saves the language and moves
                    // on to the usage agreement screen.
                    settingAlertDialog.dismiss();
                } else {
                    // On failure the dialog stays open so the user can edit the URL and press OK
                    // again.
                    String msg = String.format(ComonUtils.getStringFromLocale(SplashScreenActivity.this, new Locale(changedLanguage), R.string.str_can_not_connect_url), errorURL);
                    Toast.makeText(SplashScreenActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        validateUrlAsyn.execute();
    }

}
