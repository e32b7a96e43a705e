package jp.co.zenlabex.nes.smileface.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.modal.FieldAnalystGA;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.FieldAnalystUtils;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;
import jp.co.zenlabex.nes.smileface.util.Utilities;

/**
 * Guess me screen will allow user to pick photo from gallery , take a
 * photo or start to guess age of current photo
 *
 */
public class GuessMeActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "GuessMeActivity";
    private ImageButton btnBack;
    private ImageButton btnRefresh;
    private TextView txtGuessResult;
    private Button btnGuessMe;
    private ImageView takenImage;
    private String mClassName;
    /**
     * Runs the age and gender estimate off the UI thread; it is created anew on each confirmed
     * guess and nothing cancels it when the screen closes.
     */
    private AsyncTask<Integer, Integer, FieldAnalystGA> guessAgeAsyn;
    private Bitmap photo;
    /**
     * Chooses where the refresh button goes: true reopens the camera screen, false opens the
     * gallery picker.
     */
    private boolean isStartFromCamera;
    /**
     * True while the main button starts a guess; false after a successful result, when the same
     * button moves on to Register or closes the screen.
     */
    private boolean isInGuessMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassName = getClass().getSimpleName();
        Log.i(mClassName, "Start onCreate");
        setContentView(R.layout.guess_me);

        // create font type
        Typeface fontType = Typeface.createFromAsset(getAssets(),
                Utilities.FONT_MV_BOLI);
        takenImage = (ImageView) findViewById(R.id.takenImage);
        // The shown photo is read from app storage, so the camera or gallery step must store it
        // there before this screen opens.
        photo = ImageUtil.getTakenPhotoFromStorage(this);
        takenImage.setImageBitmap(photo);
        // Defaults to false, so a missing extra sends refresh to the gallery picker.
        isStartFromCamera = getIntent().getBooleanExtra(Utilities.START_FROM_CAMERA_SCREEN,
                false);

        // init controls
        btnGuessMe = (Button) findViewById(R.id.btnGuessMe);
        btnGuessMe.setOnClickListener(this);
        btnGuessMe.setTypeface(fontType);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);

        txtGuessResult = (TextView) findViewById(R.id.txtGuessResult);
        txtGuessResult.setTypeface(fontType);
        Log.i(mClassName, "End onCreate");

        // Register Network listener
        registerAutoListeningNetworkOff();
        // By default we will go into guess mode
        changeGuessMode(true);

        // If user had pressed guess me before then show back button to view
        // result again
        if (!IsUserPickedFirstPhoto()) {
            // A first-time user has no earlier result to return to, so back stays hidden until a
            // guess succeeds.
            btnBack.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Handle click event of controls
     */
    public void onClick(View v) {
        Log.i(mClassName, "Start onClick");
        switch (v.getId()) {
            case R.id.btnBack:
                // Check if this Guess Me Screen is started from first time or
                // not then move user back to StartGame Screen
                // Otherwise finish current activity        	
                if (IsUserPickedFirstPhoto()) {
                    Intent startGame = new Intent(GuessMeActivity.this,
                            StartGameActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the current task,
                    // so back from StartGame cannot return here.
                    startGame.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(startGame);
                    finish();
                } else {
                	// If back to Guess Me in first time go in to register screen
                	// then we need to reset user information so that user will go
                	// into Register screen not guess screen
                    SharedPreferences mSharePre = getSharedPreferences(
                            Utilities.ENGINE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharePre.edit();
                    // Clearing the nick name and the flag together makes the next visit start the
                    // first-run path again.
                    editor.putString(Utilities.NICK_NAME, "");
                    editor.putBoolean(Utilities.USED_PICK_PHOTO, false);
                    // commit writes synchronously before finish, so the next screen reads the
                    // reset values.
                    editor.commit();
                	
                    finish();
                }
                break;
            case R.id.btnRefresh:
                // Go back to camera if user came from there
                ResetScreen();
                break;
            case R.id.btnGuessMe:
                // Check  if this screen are in Guess Mode
                // then start guess age
                // otherwise go to Register screen
                if (isInGuessMode) {
                    // Check network available before guess age
                    if (ComonUtils.isNetworkConnected(GuessMeActivity.this)) {
                        // Show confirm dialog
                        showConfirmTwoButtonDialog(
                                R.string.str_confrim_start_to_guess, R.string.str_ok,
                                R.string.str_cancel,
                                /*
                                 * ONCLICK of OK Button after Confirm start
								 * trains
								 */
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        startToGuessAge();
                                    }
                                }, /* COnClick button of CANCEL button */
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                    } else {
                        showNetworkTurnOff();
                    }
                } else {
                    // We will only in this block if first time user
                    // come to this screen and pick a photo then we will go to Register screen 
                    if (IsUserPickedFirstPhoto()) {
                        finish();
                    } else {
                        // User when input nick name in previous screen, we need to update this info 
                        // in preference
                        UpdateUserInfoInPreference();
                        Intent register = new Intent(GuessMeActivity.this,
                                RegisterActivity.class);
                        startActivity(register);
                        finish();
                    }
                }

                break;
            default:
                break;
        }
        Log.i(mClassName, "End onClick");
    }

    /**
     * Reset current screen to init
     */
    private void ResetScreen() {
        if (isStartFromCamera) {
            Intent intent = new Intent(GuessMeActivity.this,
                    CameraSurfaceActivity.class);
            // Request code 101 matches the camera branch in onActivityResult; 100 matches the
            // gallery branch.
            intent.putExtra(Utilities.SCREEN_NAME, Utilities.PICK_PHOTO_SCREEN);
            intent.putExtra(Utilities.FOR_RESULT, true);
            startActivityForResult(intent, ComonUtils.TAKE_PHOTO_BY_CAMERA);
        } else {
            /*
             * Choose start activity for getting picking
			 * result. Multi type selection.
			 */
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    Intent.createChooser(intent,
                            getResources().getString(R.string.str_select_file)),
                    ComonUtils.CHOOSE_PHOTO_FROM_GALLARY);

        }
    }

    /**
     * Change mode of current screen
     *
     * @param isInGuessMode
     */
    private void changeGuessMode(boolean isInGuessMode) {
        this.isInGuessMode = isInGuessMode;
        // Correct correspond text to users screen
        if (IsUserPickedFirstPhoto()) {
            // User press guess me before then when we do start to guess
            //  A : text button is estimate again or register or ...
            // User don't press guess me before then text button is Like It

            btnGuessMe.setText(getString(isInGuessMode ? R.string.str_how_look
                    : R.string.str_estimate_again));
        } else {
            btnGuessMe.setText(getString(isInGuessMode ? R.string.str_how_look
                    : R.string.str_start_register));
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(mClassName, "Start onActivityResult");
        // Only handle successful results
        if (resultCode == RESULT_OK) {
            // now we are in ready to go mode
            changeGuessMode(true);
            switch (requestCode) {
                case ComonUtils.CHOOSE_PHOTO_FROM_GALLARY:
                    if (photo != null) {
                        // Frees the old bitmap before the new one is decoded, which lowers peak
                        // memory.
                        photo.recycle();
                    }
                    // Get result
                    ImageUtil.storeBitmapInternalStorage(
                            ImageUtil.onSelectFromGalleryResult(
                                    getApplicationContext(), data),
                            getApplicationContext());
                    photo = ImageUtil.onSelectFromGalleryResult(
                            getApplicationContext(), data);
                    takenImage.setImageBitmap(photo);

                    break;
                case ComonUtils.TAKE_PHOTO_BY_CAMERA:

                    // save and show image to ui screen
                    ImageUtil.storeBitmapInternalStorage(
                            ImageUtil.getTakenPhotoFromStorage(getApplicationContext()),
                            getApplicationContext());
                    // The cast assumes the view still holds a BitmapDrawable from setImageBitmap;
                    // any other drawable type throws here.
                    BitmapDrawable drawableOld = (BitmapDrawable) takenImage
                            .getDrawable();
                    Bitmap bitmapOld = drawableOld.getBitmap();
                    // Recycled before the new bitmap is set; the view must not draw again until it
                    // has the new one.
                    bitmapOld.recycle();
                    Bitmap bitmap = ImageUtil.getTakenPhotoFromStorage(getApplicationContext());

                    takenImage.setImageBitmap(bitmap);
                    break;
            }
        }
        Log.i(mClassName, "End onActivityResult");
    }

    /**
     * start to guess age
     */
    private void startToGuessAge() {
        Log.d(TAG, "startToGuessAge");
        showFullScreenLoading(true);
        guessAgeAsyn = new AsyncTask<Integer, Integer, FieldAnalystGA>() {

            @Override
            protected FieldAnalystGA doInBackground(Integer... params) {
                FieldAnalystGA guestAgeObject;
                try {
                    // Get Result String Data from Server
                    String output = FieldAnalystUtils.estimage(
                            GuessMeActivity.this, true);
                    // Convert String data To Object
                    Gson gson = new Gson();
                    guestAgeObject = gson.fromJson(output, FieldAnalystGA.class);
                } catch (Exception ex) {
                    Log.d(TAG, ex.toString());
                    guestAgeObject = null;
                }
                return guestAgeObject;
            }

            protected void onPostExecute(FieldAnalystGA result) {
                super.onPostExecute(result);

                // Dismiss loading
                dismissAllDialog();
                // Check result
                if (result != null) {
                    // Check for status code
                    if (result.status == Utilities.STATUS_CODE_OK) {
                        // Valid
                        // Show text
                        txtGuessResult.setVisibility(View.VISIBLE);
                        // get gender value
                        String gender = result.getResults().getGender().value == 1 ? getString(R.string.male)
                                : getString(R.string.female);

                        // get age value
                        String age = String.valueOf(result.getResults().age.value);
                        // Create result text
                        String textToShow = String.format(getResources()
                                .getString(R.string.str_guess_result), gender, age);

                        txtGuessResult.setText(textToShow);
                        // after showing result then we need to hide guess me button and show how look at previous
                        // pose with back button
                        changeGuessMode(false);
                        btnBack.setVisibility(View.VISIBLE);
                        // Refresh is hidden after a result, so the photo cannot change while the
                        // result is shown.
                        btnRefresh.setVisibility(View.INVISIBLE);
                    } else {
                        // Show try another photo dialog
                        showConfirmOneButtonDialog(
                                R.string.str_confrim_try_another, R.string.str_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }

                        );
                    }
                } else {
                    // server may be unreachable, show server error
                    showServerErrorDialog();
                }
            }
        };
        guessAgeAsyn.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycle image to free memory
        BitmapDrawable drawableOld = (BitmapDrawable) takenImage.getDrawable();
        Bitmap bitmapOld = drawableOld.getBitmap();
        bitmapOld.recycle();
    }

    /**
     * Update current user information, changing from first time play to mark as played this game, Because after play
     * first game, we need to put user into Register Screen then next time don't allow user go into Guess Me Screen
     */
    private void UpdateUserInfoInPreference() {
        Log.d(mClassName, "UpdateUserInfoInPreference() start");
        SharedPreferences mSharePre = getSharedPreferences(
                Utilities.ENGINE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putBoolean(Utilities.USED_PICK_PHOTO, true);
        editor.commit();
        Log.d(mClassName, "UpdateUserInfoInPreference() end");
    }

    /**
     * Check if user had be in this screen or not, by checking from preference
     *
     * @return
     */
    private boolean IsUserPickedFirstPhoto() {
        SharedPreferences mSharePre = getSharedPreferences(
                Utilities.ENGINE_NAME, MODE_PRIVATE);
        return mSharePre.getBoolean(Utilities.USED_PICK_PHOTO, false);
    }

}
