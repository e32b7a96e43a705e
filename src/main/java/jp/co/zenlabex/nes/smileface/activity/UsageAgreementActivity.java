/*
 * Shows the usage agreement in the bundled font and acts on the user's answer. Agreeing stores a
 * true flag under HAVE_AGREED_USAGE_AGREEMENT in private preferences, opens the photo picking
 * screen and finishes this one. Disagreeing ends the whole process without writing the flag.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.util.Utilities;

/**
 * This class use for screen UsageAgreementActivity
 */
public class UsageAgreementActivity extends BaseActivity implements View.OnClickListener {

	private String	mClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClassName = this.getClass().getSimpleName();
		Log.d(mClassName, "onCreate start"); //$NON-NLS-1$
		setContentView(R.layout.usage_agreement);
		Typeface font = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);

		TextView txtUsageAgreement;
		TextView title = (TextView) this.findViewById(R.id.txtTitle);
		title.setTypeface(font, Typeface.BOLD);
		txtUsageAgreement = (TextView) findViewById(R.id.txtUsageAgreement);
		txtUsageAgreement.setTypeface(font);

		Button btnAgree = (Button) findViewById(R.id.btnAgree);
		btnAgree.setTypeface(font);
		btnAgree.setOnClickListener(this);

		Button btnDisagree = (Button) findViewById(R.id.btnDisagree);
		btnDisagree.setOnClickListener(this);
		btnDisagree.setTypeface(font);
		Log.d(mClassName, "onCreate end"); //$NON-NLS-1$
	}

	@Override
	public void onClick(View v) {
		Log.d(mClassName, "onClick start"); //$NON-NLS-1$
		switch (v.getId()) {
		case R.id.btnDisagree:
			// Finishes the screen, sends the task to the back, then kills the process and exits,
			// so the app ends rather than showing an earlier screen.
			finish();
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
			break;

		case R.id.btnAgree:
			SharedPreferences share = this.getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean(Utilities.HAVE_AGREED_USAGE_AGREEMENT, true);
			// commit writes synchronously, so the flag is stored before the next screen starts.
			editor.commit();
			Intent register = new Intent(this, PickPhotoActivity.class);
			startActivity(register);
			// Finishing removes this screen from the back stack, so Back from the photo screen
			// does not return to the agreement.
			finish();
			break;

		default:
			break;
		}
		Log.d(mClassName, "onClick end"); //$NON-NLS-1$
	}

}
