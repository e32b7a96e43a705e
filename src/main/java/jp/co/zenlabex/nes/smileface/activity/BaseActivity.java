/*
 * Shared base for the app's screens. It keeps one main-thread Handler that delays the progress
 * dialog by 300 ms and times the double back press. It tracks the alerts it opens so
 * dismissAllDialog can close them together. It listens for connectivity changes only between
 * onStart and onStop, and it applies the saved language to the context before any resources load.
 * Subclasses opt into behaviour through the register and lock methods, get their own Handler
 * messages through localHandlerMessage, and serve as Retrofit callbacks whose failures all end in
 * the server error dialog.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.modal.MessageRespondBase;
import jp.co.zenlabex.nes.smileface.util.ApiEndpointBus;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.MyContextWrapper;
import jp.co.zenlabex.nes.smileface.util.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class is generic over the response body so a subclass can pass itself as the Callback of a
 * typed Retrofit Call. onResponse does nothing here, so a subclass that needs the reply overrides
 * it, while onFailure is handled for every subclass.
 */
abstract class BaseActivity<T extends MessageRespondBase> extends Activity implements Callback<T> {
	/**
	 * Counts back presses within the current 2-second window; 0 means the next back press only
	 * shows the hint toast.
	 */
	private int backTime;
	private final String TAG = "BaseActivity"; 
	/**
	 * This class uses message codes 1 and 2, and handleMessage also forwards them to
	 * localHandlerMessage. A subclass code that reuses 1 or 2 would therefore also reset the back
	 * counter or open the loading dialog.
	 */
	private final int MESSAGE_BACK_PRESS=1;
	private final int BACK_FINISH_DELAY = 2000;
	private final int MESSAGE_SHOW_LOADING = 2;
	private final int SHOW_LOADING_DELAY=300;
	/**
	 * Holds only the AlertDialogs built by the confirm and server-error methods; dismissAllDialog
	 * empties it.
	 */
	private ArrayList<AlertDialog> dialogList;
    /**
     * True between onResume and onPause.
     */
    private boolean activityIsResume;
    /**
     * Set by registerAutoListeningNetworkOff; onNetworkChanged warns about a lost connection only
     * when this is set.
     */
    private boolean isAutoListeningNetworkState;
    /**
     * Set by lockBackKey, and nothing in this class clears it again.
     */
    private boolean isLockBackKey;
    /**
     * When set, leaving by back takes two presses within BACK_FINISH_DELAY.
     */
    private boolean isExistWhenBack;
    private NetworkChangeReceiver mReceiver;
    private AlertDialog confirmDialog;
    private Dialog fullScreenDialog;
    private ProgressDialog dialogProgessing;
    private Handler localHandler ;
    private ApiEndpointBus apiEndpointBus ;
    /**
     * Built by createDialog and kept out of dialogList, so dismissAllDialog does not close it.
     */
    protected android.app.AlertDialog dialog;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apiEndpointBus = new ApiEndpointBus(this);
		// The Handler is created in onCreate on the main thread, so its messages run there and it
		// may show dialogs.
		localHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, String.format("handleMessage: %d", msg.what));
				switch (msg.what) {
				case MESSAGE_BACK_PRESS:
					backTime=0;
					break;
				case MESSAGE_SHOW_LOADING:
					// Closes any open dialog before the progress dialog appears, so only one is on
					// screen.
					dismissAllDialog();
					dialogProgessing = ProgressDialog.show(BaseActivity.this, getResources().getString(R.string.str_dialog_processing_title)
							, getResources().getString(R.string.str_dialog_processing_content));
					dialogProgessing.show();
					break;
				default:
					break;
				}
				// Runs for every message, including the two built-in codes, after the built-in
				// handling above.
				localHandlerMessage(msg);
			}
		};
		dialogList = new ArrayList<AlertDialog>();
		backTime = 0;
	}
    protected void finishAndCloseApp(){
    	moveTaskToBack(true); // move to background before killing the process
    	android.os.Process.killProcess(android.os.Process.myPid());
    	System.exit(1);
    }
    @Override
    protected void attachBaseContext(Context newBase) { 
    	// This runs before onCreate, so the Locale built from the saved language code governs
    	// every string this activity loads.
    	String currenLanguage = ComonUtils.getSettingLanguage(newBase);
    	Locale languageType = new Locale(currenLanguage);
    	super.attachBaseContext(MyContextWrapper.wrap(newBase, languageType));
    }
	public void hideKeyBoard(View v) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the soft keyboard of the passed view's window; a hidden keyboard stays hidden.
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
    protected void registerExistWhenBack() {
        isExistWhenBack = true;
    }
    protected void lockBackKey() {
        isLockBackKey = true;
    }
    protected boolean isActivityIsResume() {
        Log.d(TAG, String.format("isActivityIsResume %b", activityIsResume));
        return activityIsResume;
    }
    protected void localHandlerMessage(Message msg) {
    }
    protected void registerAutoListeningNetworkOff() {
        isAutoListeningNetworkState = true;
    }
    protected Handler getLocalHandler(){
		return localHandler;
	}	
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is created once and reused across start/stop cycles. Because it is
        // registered only from onStart to onStop, connectivity changes that happen while the
        // screen is hidden are not reported.
        if (mReceiver == null) {
            mReceiver = new NetworkChangeReceiver();
        }
        registerReceiver(mReceiver, filter);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        activityIsResume = true;
    }
    @Override
    protected void onDestroy() {
        // A loading dialog still pending must not open on a screen that is gone.
        localHandler.removeMessages(MESSAGE_SHOW_LOADING);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
        activityIsResume = false;
    }
    protected void onServerErrorConfirmOK() {
    }
    /**
     * The dialog is not cancelable, so back and outside touches do nothing. Only the OK button
     * closes it, and that button calls onServerErrorConfirmOK, which is a no-op unless overridden.
     */
    protected void showServerErrorDialog() {
        dismissAllDialog();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.str_dialog_server_error_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.str_dialog_server_error_content));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.str_dialog_server_error_OK_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onServerErrorConfirmOK();
                    }
                });
        confirmDialog = alertDialogBuilder.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setOnKeyListener(null);
        confirmDialog.setCanceledOnTouchOutside(false);
        // Added to dialogList so a later dismissAllDialog can close it.
        dialogList.add(confirmDialog);
        confirmDialog.show();
    }
    protected void showNetworkTurnOff() {
        Log.d(TAG, "showNetworkTurnOff");
        Toast.makeText(this, R.string.str_no_internet, Toast.LENGTH_SHORT).show();
    }
    /**
     * Content and Button are string resource ids. Any other dialog is closed first, so at most one
     * tracked alert is visible.
     */
    protected void showConfirmOneButtonDialog(int Content, int Button,
                                              DialogInterface.OnClickListener listener) {
        Log.d(TAG, "showConfirmOneButtonDialog");
        dismissAllDialog();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(Content);
        alertDialogBuilder.setPositiveButton(Button, listener);
        confirmDialog = alertDialogBuilder.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setOnKeyListener(null);
        confirmDialog.setCanceledOnTouchOutside(false);
        dialogList.add(confirmDialog);
        // This must run before show installs the dialog content, because a window rejects feature
        // requests after that.
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
    }
    protected void showConfirmTwoButtonDialog(int Content, int NegativeButton, int positiveButton,
                                              DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnClickListener positiveListener ) {
        Log.d(TAG, "showConfirmOneButtonDialog");
        dismissAllDialog();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(Content);
        alertDialogBuilder.setPositiveButton(positiveButton, positiveListener);
        alertDialogBuilder.setNegativeButton(NegativeButton,negativeListener);
        confirmDialog = alertDialogBuilder.create();
        confirmDialog.setCancelable(false);
        confirmDialog.setOnKeyListener(null);
        confirmDialog.setCanceledOnTouchOutside(false);
        dialogList.add(confirmDialog);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.show();
    }
    /**
     * Posts a delayed message instead of showing the dialog at once. If dismissAllDialog runs
     * within 300 ms, for example when a reply arrives after 120 ms, the message is removed and no
     * progress dialog flashes. Otherwise the handler shows the dialog at 300 ms.
     */
    protected void showLoading() {

        Log.d(TAG, "showLoading");
        localHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_LOADING, SHOW_LOADING_DELAY);
    }
    /**
     * The translucent, title-less theme covers the whole screen. When isGuestAge is true the
     * layout's own title text stays; when it is false, the score-waiting text replaces it. The
     * dialog is reachable only through fullScreenDialog, which dismissAllDialog checks.
     */
    protected void showFullScreenLoading(boolean isGuestAge)
    {
    	fullScreenDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
    	ViewGroup layout = (ViewGroup)getLayoutInflater().inflate(R.layout.processing_dialog, null);
    	TextView txtLoadingTitle;
    	txtLoadingTitle = (TextView)layout.findViewById(R.id.txtLoadingTitle);
    	if(!isGuestAge)
    	txtLoadingTitle.setText(getString(R.string.str_confrim_waiting_geting_score));
    	Typeface mvboli = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);        
    	txtLoadingTitle.setTypeface(mvboli);	    
    	fullScreenDialog.setContentView(layout);
    	fullScreenDialog.setCanceledOnTouchOutside(false);
    	fullScreenDialog.setOnKeyListener(null);
    	fullScreenDialog.show();
    }
    protected void dismissAllDialog() {
        Log.d(TAG, "dismissAllDialog");
        // Removing the pending message first means a showLoading call still in its 300 ms wait
        // never opens a dialog afterwards.
        getLocalHandler().removeMessages(MESSAGE_SHOW_LOADING);
        if (dialogProgessing!=null && dialogProgessing.isShowing()) {
        	dialogProgessing.dismiss();
        }
        if (fullScreenDialog!=null && fullScreenDialog.isShowing()) {
        	fullScreenDialog.dismiss();
        }
        for (AlertDialog dialog : dialogList) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogList.clear();
    }
    protected ApiEndpointBus getAPIEndPoint(){
    	return apiEndpointBus;
    }
    protected void onNetworkChanged() {
        Log.d(TAG, "onNetworkChanged");
        // Only a loss is reported: a change that leaves the device connected, or any change while
        // the flag is unset, shows nothing.
        if (isAutoListeningNetworkState) {
            if (!ComonUtils.isNetworkConnected(this)) {
                showNetworkTurnOff();
            }
        }
    }
    protected void ReturnStartScreen()
    {
    	Log.d(TAG, "ReturnStartScreen");
    	Intent mainActivity = new Intent(this, StartGameActivity.class);
    	// If a StartGameActivity is already in the task, the activities above it are closed and it
    	// is brought forward instead of a new one being stacked; finish then also closes this
    	// activity.
    	mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivity);
		finish();
    }
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged();
        }
    }
	@Override
	public void onFailure(Call<T> call, Throwable t) {
		showServerErrorDialog();
	}
	@Override
	public void onResponse(Call<T> call, Response<T> response) {
	}
	/**
	 * Both buttons share one listener, which has to tell them apart by the clicked view's id. When
	 * isDisableCancel is true, Cancel is hidden and OK takes weight 2 to fill the row. A null
	 * title leaves the dialog untitled.
	 */
	protected void createDialog(String message,String title,Boolean isDisableCancel, View.OnClickListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_message, null);
        builder.setView(dialogView);
        if (title != null) {
            builder.setTitle(title);
        }

        dialog = builder.create();
        TextView lblMessage = dialogView.findViewById(R.id.lblMessage);
        lblMessage.setText(message);
        Button btnDialogOK = dialogView.findViewById(R.id.btnDialogOK);
        btnDialogOK.setOnClickListener(listener);
        Button btnDialogCancel = dialogView.findViewById(R.id.btnDialogCancel);
        btnDialogCancel.setOnClickListener(listener);
        if(isDisableCancel)
        {
        	btnDialogCancel.setVisibility(View.GONE);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2);
	        btnDialogOK.setLayoutParams(layoutParams);
        }
        dialog.setCancelable(false);
        dialog.show();
    }
	/**
	 * With registerExistWhenBack set, the first back release shows a toast, marks the event
	 * handled, and posts a reset 2000 ms later. A second release inside that window cancels the
	 * reset and falls through to super.onKeyUp, which performs the normal back action. For
	 * example, presses at 0 s and 1.5 s leave the screen. Presses at 0 s and 2.5 s both only
	 * toast, because the handler set backTime back to 0 at 2 s.
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		boolean isProcess=false;
		if(keyCode==KeyEvent.KEYCODE_BACK && isExistWhenBack)
		{
			if(backTime==0){
				backTime++;
			    Toast.makeText(this, getResources().getString(R.string.str_back_twice), Toast.LENGTH_SHORT).show();
			    //lam cho backTime = 0 sau 2s
			    getLocalHandler().sendEmptyMessageDelayed(MESSAGE_BACK_PRESS, BACK_FINISH_DELAY);
			    isProcess=true;
			}
			else
			    getLocalHandler().removeMessages(MESSAGE_BACK_PRESS);
		}
		if(!isProcess)
		     return super.onKeyUp(keyCode, event);
		else
			return isProcess;
	}
    /**
     * With lockBackKey set, returning true consumes the back key-down so Activity's default back
     * handling never begins; other keys pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && isLockBackKey)
		{
		    return true;
		}
		else 
		    return super.onKeyDown(keyCode, event);
	}
}
