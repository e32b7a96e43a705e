/*
 * Builds the main menu. It styles the menu views with one asset font, enables or disables the
 * three play buttons by network state on each start and network change, and sends each button
 * press to another screen, the settings dialog or app exit. The settings dialog's listeners share
 * the fields defaultLanguage, changedLanguage, settingAlertDialog and validateUrlAsyn. Picking a
 * radio button relabels the dialog at once. OK validates the typed URL and checks it on a
 * background task, and only a reachable URL is saved before the dialog closes. The dismiss
 * listener is where a language change is saved and the menu relabelled.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * This class is start game page
 * 
 */
public class StartGameActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "StartGameActivity";
	private Button        btnGuessAge;
	private Button        btnSingleMode;
	private Button        btnCompMode;
	private Button        btnSetting;
	private Button        btnExit;
	private TextView      txtNointernet;
	private TextView      txtRank;
	private TextView      txtRankTitle;
	private TextView      txtBestScore;
	private TextView      txtBestScoreTitle;
	private ViewGroup     viewRank;
	private ViewGroup     viewScore;
	private Typeface      font;
	/**
	 * Rebuilt each time the settings dialog opens; refreshDialogLanguage and the server check
	 * callback reach the dialog's views through it.
	 */
	private AlertDialog   settingAlertDialog;

	/**
	 * The language read from settings when the dialog opens.
	 */
	private String        defaultLanguage;
	/**
	 * The language the dismiss listener will save if it differs from defaultLanguage; it also
	 * picks the locale for error toasts and menu labels.
	 */
	private String        changedLanguage;

	/**
	 * Latest server check, kept so the dismiss listener can cancel it; null until OK first passes
	 * validation.
	 */
	private AsyncTask<Integer, Integer, String> validateUrlAsyn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startgame);

		// Loaded once per onCreate and reused for the menu and the dialog views.
		font = Typeface.createFromAsset(this.getAssets(), Utilities.FONT_MV_BOLI);

		// Buttons
		btnGuessAge = (Button) findViewById(R.id.btnStartGameGuessAge);
		btnGuessAge.setTypeface(font);
		btnSingleMode = (Button) findViewById(R.id.btnStartGameSingleMode);
		btnSingleMode.setTypeface(font);
		btnCompMode = (Button) findViewById(R.id.btnStartGameCompMode);
		btnCompMode.setTypeface(font);
		btnSetting = (Button) findViewById(R.id.btnStartGameSetting);
		btnSetting.setTypeface(font);
		btnExit = (Button) findViewById(R.id.btnStartGameExit);
		btnExit.setTypeface(font);

		// TextViews
		txtNointernet = (TextView) findViewById(R.id.txtNoInternet);
		txtNointernet.setTypeface(font);
		txtBestScore = (TextView) findViewById(R.id.txtStartScrBestScoreValue);
		txtBestScore.setTypeface(font);
		txtRank = (TextView) findViewById(R.id.txtStartScrRankValue);
		txtRank.setTypeface(font);
		txtRankTitle = (TextView) findViewById(R.id.txtStartScrRankTitle);
		txtRankTitle.setTypeface(font);
		txtBestScoreTitle = (TextView) findViewById(R.id.txtStartScrBestScoreTitle);
		txtBestScoreTitle.setTypeface(font);

		viewScore = (ViewGroup) findViewById(R.id.layoutStartScrScoreZone);
		viewRank = (ViewGroup) findViewById(R.id.layoutStartScrRankZone);

		// Events
		btnGuessAge.setOnClickListener(this);
		btnSingleMode.setOnClickListener(this);
		btnCompMode.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnExit.setOnClickListener(this);

		registerExistWhenBack();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checking in onStart rather than onCreate runs the check again each time the screen comes
		// back to the foreground, since the connection may have changed meanwhile.
		detectInternetConection();
	}

	/**
	 * Detect Internet connection
	 */
	private void detectInternetConection() {
		Log.d(TAG, "detectInternetConection start");
		// When offline the warning is shown and the three play buttons are disabled; Setting and
		// Exit are untouched in both branches, so they stay usable.
		if (!ComonUtils.isNetworkConnected(this)) {
			txtNointernet.setVisibility(View.VISIBLE);
			btnGuessAge.setEnabled(false);
			btnSingleMode.setEnabled(false);
			btnCompMode.setEnabled(false);
		} else {
			// INVISIBLE rather than GONE keeps the warning's space in the layout, so the menu does
			// not shift when the connection comes and goes.
			txtNointernet.setVisibility(View.INVISIBLE);
			btnGuessAge.setEnabled(true);
			btnSingleMode.setEnabled(true);
			btnCompMode.setEnabled(true);
		}
	}

	@Override
	protected void onNetworkChanged() {
		Log.d(TAG, "onNetworkChanged start");
		detectInternetConection();
	}

	// Event for button
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnStartGameGuessAge: {
				intent = new Intent(this, PickPhotoActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btnStartGameSingleMode: {
				intent = new Intent(this, SingleModeActivity.class);
				// Passes false for the flag named by
				// INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION, since this start comes from the
				// menu.
				intent.putExtra(Constant.INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION, false);
				startActivity(intent);
				break;
			}
			case R.id.btnStartGameCompMode: {
				intent = new Intent(this, CreateJoinRomActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btnStartGameSetting: {
				openSettingDialog();
				break;
			}
			case R.id.btnStartGameExit: {
				finishAndCloseApp();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Open setting dialog modally
	 */
	private void openSettingDialog() {
		Log.d(TAG, "openSettingDialog start");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SettingDialogStyle);
		// The dialog content is inflated into this empty frame after create(), using the dialog's
		// own inflater so the dialog style applies.
		FrameLayout frameView = new FrameLayout(this);
		builder.setView(frameView);

		settingAlertDialog = builder.create();
		// Called after create() and before show(), since a window feature has to be requested
		// before the dialog is displayed.
		settingAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = settingAlertDialog.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.setting_dialog, frameView);

		final RadioButton radEnglish = (RadioButton) dialoglayout.findViewById(R.id.radEnglish);
		final RadioButton radJapanes = (RadioButton) dialoglayout.findViewById(R.id.radJapan);
		final Button btnOK = (Button) dialoglayout.findViewById(R.id.btnStartScrOK);
		final Button btnCancel = (Button) dialoglayout.findViewById(R.id.btnStartScrCancel);
		final ImageView imvEnglishFlag = (ImageView) dialoglayout.findViewById(R.id.imvEnglishFlag);
		final ImageView imvJapanFlag = (ImageView) dialoglayout.findViewById(R.id.imvJapanFlag);
		final TextView txtStartScrDialogTitle = (TextView) dialoglayout.findViewById(R.id.txtStartScrDialogTitle);

		final EditText txtEstimateURL = (EditText) dialoglayout.findViewById(R.id.txtEstimateURL);
		SharedPreferences share = this.getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
		// Shows the saved URL, or the default string resource when no URL has been saved yet.
		txtEstimateURL.setText(share.getString(Constant.SHARE_PRE_ESTIMATE_URL, getString(R.string.str_default_estimate_url)));

		btnCancel.setTypeface(font);
		btnOK.setTypeface(font);
		txtStartScrDialogTitle.setTypeface(font);

		imvEnglishFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radEnglish.setChecked(true);
				Log.d(defaultLanguage, "english"); //$NON-NLS-1$
			}
		});
		imvJapanFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radJapanes.setChecked(true);
			}
		});

		// Each listener acts only when its own button becomes checked, so the unchecked event of
		// the other radio is ignored and one switch relabels the dialog once.
		radEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (radEnglish.isChecked()) {
					refreshDialogLanguage(Constant.EN_LANGUAGE);
				}
			}
		});
		radJapanes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (radJapanes.isChecked()) {
					refreshDialogLanguage(Constant.JA_LANGUAGE);
				}
			}
		});

		dialoglayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(v);
			}
		});

		// Checking a radio here fires its listener, so the dialog labels match the saved language
		// before show(); any value other than the English code selects Japanese.
		defaultLanguage = ComonUtils.getSettingLanguage(this);
		changedLanguage = defaultLanguage;
		if (defaultLanguage.equals(Constant.EN_LANGUAGE)) {
			radEnglish.setChecked(true);
		} else {
			radJapanes.setChecked(true);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Resetting changedLanguage makes the dismiss listener see no change, so a
				// language picked before Cancel is not saved, even if OK was pressed first and
				// failed.
				changedLanguage = defaultLanguage;
				settingAlertDialog.dismiss();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Set before URL validation, so the error toasts already use the newly picked
				// language; the language itself is saved only by the dismiss listener.
				changedLanguage = radEnglish.isChecked() ? Constant.EN_LANGUAGE : Constant.JA_LANGUAGE;
				String estimateURL = txtEstimateURL.getText().toString().trim();
				if (!validateServerURL(estimateURL)) {
					return;
				}
				pingServerURL(estimateURL);
			}
		});
		// Touching outside the dialog does not close it.
		settingAlertDialog.setCanceledOnTouchOutside(false);
		settingAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				// A server check still running ends with the dialog, so it saves nothing later.
				if (validateUrlAsyn != null) {
					validateUrlAsyn.cancel(true);
				}
				// Example: saved English, Japanese picked and the check succeeds, so the codes
				// differ and Japanese is saved and the menu relabelled; with no change both steps
				// are skipped.
				if (!defaultLanguage.equals(changedLanguage)) {
					ComonUtils.saveSettingLangugage(StartGameActivity.this, changedLanguage);
					refreshMainLayoutLanguage();
				}
			}
		});

		settingAlertDialog.show();

	}

	/**
	 * Change language for dialog
	 * @param languageCode
	 *            language code
	 */
	private void refreshDialogLanguage(String languageCode) {
		Log.d(TAG, "refreshDialogLanguage start");
		// Views are found through the dialog on each call and each is null-checked, so a view that
		// is not found is skipped instead of throwing.
		final Button btnOK = (Button) settingAlertDialog.findViewById(R.id.btnStartScrOK);
		final Button btnCancel = (Button) settingAlertDialog.findViewById(R.id.btnStartScrCancel);
		final TextView dialogTitile = (TextView) settingAlertDialog.findViewById(R.id.txtStartScrDialogTitle);
		final TextView lblEstimateURL = (TextView) settingAlertDialog.findViewById(R.id.lblEstimateURL);

		if (btnOK != null) {
			btnOK.setText(ComonUtils.getStringFromLocale(this, new Locale(languageCode), R.string.str_ok));
		}
		if (btnCancel != null) {
			btnCancel.setText(ComonUtils.getStringFromLocale(this, new Locale(languageCode), R.string.str_cancel));
		}
		if (dialogTitile != null) {
			dialogTitile.setText(ComonUtils.getStringFromLocale(this, new Locale(languageCode), R.string.str_language));
		}
		if (lblEstimateURL != null) {
			lblEstimateURL.setText(ComonUtils.getStringFromLocale(this, new Locale(languageCode), R.string.str_estimate_url));
		}
	}

	/**
	 * Refresh language for main menu
	 */
	private void refreshMainLayoutLanguage() {
		// Relabels the menu in place in changedLanguage without recreating the activity; only the
		// dismiss listener calls it, after a language change.
		Log.d(TAG, "refreshMainLayoutLanguage start");
		btnGuessAge.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_guess_age));
		btnSingleMode.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_single_mode));
		btnCompMode.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_competition_mode));
		btnSetting.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_setting));
		btnExit.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_exit));
		txtNointernet.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_no_internet));
		txtBestScoreTitle.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_your_best_score));
		txtRankTitle.setText(ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_your_rank));
	}

	/**
	 * Validate server URL
	 * @param estimateUrl
	 *            estimate url string
	 * @return true if valid, otherwise false
	 */
	private boolean validateServerURL(String estimateUrl) {
		// The caller has already trimmed the input, so blank input shows the "input" error. A
		// non-empty string that URLUtil.isValidUrl rejects shows the "invalid" error. Only a
		// string that passes both checks returns true.
		if (estimateUrl.length() <= 0) {
			Toast.makeText(this, ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_error_input_estimate_url),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!URLUtil.isValidUrl(estimateUrl)) {
			Toast.makeText(this, ComonUtils.getStringFromLocale(this, new Locale(changedLanguage), R.string.str_error_estimate_url_invalid),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Ping server URL
	 * @param estimateUrl estimate url string
	 */
	private void pingServerURL(final String estimateUrl) {
		// The task returns the URL itself on failure and an empty string on success, so
		// onPostExecute can test the result and put the failing URL into its message.
		validateUrlAsyn = new AsyncTask<Integer, Integer, String>() {
			@Override
			protected String doInBackground(Integer... integers) {
				// Runs in doInBackground because it contacts the server, which must not block the
				// UI thread.
				if (!ComonUtils.isConnectedToServer(estimateUrl, 1000)) {
					return estimateUrl;
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			protected void onPostExecute(String urlValue) {
				// The URL is committed synchronously before the API client and endpoint are
				// rebuilt, so the rebuild follows the save. Dismissing last runs the dismiss
				// listener, which saves any language change.
				if (urlValue.isEmpty()) {
					SharedPreferences share = StartGameActivity.this.getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putString(Constant.SHARE_PRE_ESTIMATE_URL, estimateUrl);
					editor.commit();
					ApiClient.RebuildRetrofit();
					getAPIEndPoint().RebuildAPIEndPoint();
					ComonUtils.repareEstimateURL(StartGameActivity.this);
					settingAlertDialog.dismiss();
				} else {
					// String.format puts the failing URL into the localized message; the dialog
					// stays open so the user can edit the URL and try again.
					Toast.makeText(StartGameActivity.this,
							String.format(ComonUtils.getStringFromLocale(StartGameActivity.this, new Locale(changedLanguage), R.string.str_can_not_connect_url), urlValue),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		validateUrlAsyn.execute();
	}
}
