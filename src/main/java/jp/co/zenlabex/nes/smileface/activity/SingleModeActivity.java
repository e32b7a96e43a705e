/*
 * Runs a screen where the user picks a photo from the gallery or the camera, gets a smile score
 * for it from a background estimate, and shows that score. In single mode the best score is kept
 * in shared preferences. When the screen is started from a competition, the score is compared with
 * the room's rank and top score from a server. onCreate reads the mode from an intent extra and
 * sets up the views. A returned photo arrives in onActivityResult, which shows it and enables the
 * estimate button. The button asks for confirmation and then starts howILookOnProcess, whose
 * result may be uploaded; both server requests reply through onResponse, which refreshes rank, top
 * score and best score.
 */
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.modal.FieldAnalystS;
import jp.co.zenlabex.nes.smileface.modal.MessageRespondBase;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.Constant;
import jp.co.zenlabex.nes.smileface.util.FieldAnalystUtils;
import jp.co.zenlabex.nes.smileface.util.ImageUtil;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

import retrofit2.Call;
import retrofit2.Response;

public class SingleModeActivity extends BaseActivity<MessageRespondBase> implements View.OnClickListener {
    private static String TAG = "SingleModeActivity";
    private ImageButton btnBack;
    private ImageButton btnRefresh;
    private ImageView imgPhoto;
    private LinearLayout layoutPickIcons;
    private ImageButton btnGallery;
    private ImageButton btnCamera;
    /**
     * Holds the background estimate task that howILookOnProcess creates and starts; nothing else
     * reads it.
     */
    private AsyncTask<Integer, Integer, FieldAnalystS> howLookAsyn;
    private TextView txtScore;
    /**
     * Changed only through ChangeEstimateState so that the main button's label always matches this
     * flag.
     */
    private boolean IsEstimateDone;
    private Button btnHowLook;
    private ImageView starFrame;
    private String mClassName;
    /**
     * Read once from the intent in onCreate and then used by several methods to choose between the
     * competition branch and the single-mode branch.
     */
    private boolean isInCompertition;
    private TextView txtNickName;
    private TextView txtYourRank;
    private TextView txtTop1Score;
    private TextView txtYourRankLbl;
    private TextView txtTop1ScoreLbl;
    private TextView txtBestScoreLbl;
    private TextView txtBestScore;
    private LinearLayout lnBestScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassName = this.getClass().getSimpleName();
        Log.i(mClassName,"Start onCreate");
        this.setContentView(R.layout.single_mode);
        Typeface font = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        layoutPickIcons = (LinearLayout)findViewById(R.id.layoutPickIcons);

        starFrame = (ImageView)findViewById(R.id.starFrame);
        btnGallery = (ImageButton)findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(this);

        btnCamera = (ImageButton)findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(this);

        txtScore = (TextView)findViewById(R.id.txtScore);
        txtScore.setTypeface(font);

        txtNickName = (TextView)findViewById(R.id.txtResultNickName);
        txtNickName.setText(MyApplication.getInstance().getNickName());
        txtNickName.setTypeface(font);

        btnHowLook = (Button) findViewById(R.id.btnHowLook);
        btnHowLook.setTypeface(font);
        btnHowLook.setOnClickListener(this);
        // Stays disabled until a photo is on screen; switchLayoutScreen(false) enables it.
        btnHowLook.setEnabled(false);

        //prepare for competition mode
        txtYourRankLbl = (TextView) findViewById(R.id.txtYourRankLbl);
        txtYourRankLbl.setTypeface(font);

        txtYourRank = (TextView) findViewById(R.id.txtYourRank);
        txtYourRank.setTypeface(font, Typeface.BOLD);

        txtTop1ScoreLbl = (TextView) findViewById(R.id.txtTop1ScoreLbl);
        txtTop1ScoreLbl.setTypeface(font);

        txtTop1Score = (TextView) findViewById(R.id.txtTop1Score);
        txtTop1Score.setTypeface(font, Typeface.BOLD);

        txtBestScoreLbl = (TextView) findViewById(R.id.txtBestScoreLbl);
        lnBestScore = (LinearLayout) findViewById(R.id.bestScorePanel);
        txtBestScoreLbl.setTypeface(font);
        txtBestScore = (TextView) findViewById(R.id.txtBestScore);
        txtBestScore.setTypeface(font, Typeface.BOLD);

        // If the screen was relaunched with the BACK_FROM_CAMERA extra, this shows the stored
        // camera photo straight away.
        getIntentData();
        // Must be set before hideScoreSingleMode runs, because updateBestScore inside it reads
        // this flag to pick its score source.
        isInCompertition = getIntent().getBooleanExtra(Constant.INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION, false);
        if(isInCompertition){
            Log.i(mClassName,"Competition");
            hideScoreSingleMode(true);
        }
        else{
            Log.i(mClassName,"Single");
            hideScoreSingleMode(false);
        }

        if(isInCompertition){
            // The request is asynchronous; the reply is handled in onResponse, which also
            // dismisses the loading dialog.
            RequestTopScoreAndCurrentRank();
        }
        registerAutoListeningNetworkOff();

        ChangeEstimateState(false);
        Log.i(mClassName,"End onCreate");
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            if(intent.getBooleanExtra(Utilities.BACK_FROM_CAMERA, false)){
                // Loads the photo the camera screen saved to storage and switches the layout to
                // photo view, which enables the estimate button.
                Bitmap takenPhoto = ImageUtil.getTakenPhotoFromStorage(getApplicationContext());
                imgPhoto.setImageBitmap(takenPhoto);
                switchLayoutScreen(false);
            }
        }
    }

    private void RequestTopScoreAndCurrentRank() {
        Log.d(TAG, "NotifyChangeScoreEvent");
        // The loading dialog shown here is closed by dismissAllDialog at the start of onResponse.
        showLoading();

        Call<MessageRespondBase> result = getAPIEndPoint().getTopScore(MyApplication.getInstance().getRoomID(),MyApplication.getInstance().getNickName());
        result.enqueue(this);
    }

    private void ChangeEstimateState(boolean IsDone)
    {
        IsEstimateDone = IsDone;
        btnHowLook.setText(getString(IsEstimateDone ? R.string.str_estimate_again : R.string.str_how_look));
    }

    @Override
    public void onClick(View view) {
        Log.i(mClassName,"Start onClick");
        switch (view.getId()) {
            case R.id.btnBack:
                // In competition mode, finish returns to the calling screen; single mode instead
                // goes back to StartGameActivity and clears the activities above it.
                if(isInCompertition){
                    finish();
                }
                else{
                    backToStartScreen();
                }

                break;
            case R.id.btnRefresh:
                switchLayoutScreen(true);
                break;
            case R.id.btnGallery:
                // The gallery chooser opens only while the activity is resumed, as reported by the
                // base class.
                if(isActivityIsResume()){
                    galleryIntent();
                }
                break;
            case R.id.btnCamera:
                cameraIntent();
                break;
            case R.id.btnHowLook:
                // After a result is shown, pressing the same button resets to photo picking
                // instead of estimating again.
                if (IsEstimateDone) {
                    ChangeEstimateState(false);
                    switchLayoutScreen(true);
                } else {
                    // Connectivity is checked before the confirmation dialog appears; the positive
                    // button starts the estimate, and the negative one only closes the dialog.
                    if(ComonUtils.isNetworkConnected(this)) {
                        showConfirmTwoButtonDialog(R.string.str_confrim_start_to_guess, R.string.str_ok, R.string.str_cancel,
                                // positive button listener
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        howILookOnProcess();
                                    }
                                },
                                // negative button listener
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                    }
                    else{
                        showNetworkTurnOff();
                    }


                }
                break;
        }
        Log.i(mClassName,"End onClick");
    }

    private void switchLayoutScreen(boolean isReset) {
        Log.i(mClassName, "Start switchLayoutScreen");
        // Reset mode returns to the pick icons: it hides the photo and star frame, clears the
        // score, and disables the button until a new photo arrives.
        if (isReset) {
            btnRefresh.setVisibility(View.INVISIBLE);
            layoutPickIcons.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.GONE);
            txtScore.setText("");
            ((BitmapDrawable) imgPhoto.getDrawable()).getBitmap().recycle();
            btnHowLook.setVisibility(View.VISIBLE);
            starFrame.setVisibility(View.GONE);
            btnHowLook.setEnabled(false);
        } else {
            // Photo mode shows the image and the refresh button and enables estimating; the score
            // text and star frame are left as they are.
            btnRefresh.setVisibility(View.VISIBLE);
            layoutPickIcons.setVisibility(View.GONE);
            imgPhoto.setVisibility(View.VISIBLE);
            btnHowLook.setEnabled(true);
        }
        Log.i(mClassName, "End switchLayoutScreen");
    }

    private void backToStartScreen(){
        Log.i(mClassName, "Start backToStartScreen");

        Intent startScreen = new Intent(this, StartGameActivity.class);
        // With CLEAR_TOP, an existing StartGameActivity in the task is brought forward and the
        // activities above it are closed.
        startScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startScreen);
        finish();

        Log.i(mClassName, "End backToStartScreen");
    }

    private void cameraIntent(){
        Log.i(mClassName, "Start cameraIntent");
        SharedPreferences preferences = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
        // The flag defaults to true, so on the first use the guide screen opens instead of the
        // camera. This method never writes the flag.
        boolean firstStartCamera = preferences.getBoolean(Utilities.FIRST_OPEN_CAMERA, true);
        if(firstStartCamera){
            Intent guide = new Intent(this, GuideCaptureActivity.class);
            guide.putExtra(Utilities.SCREEN_NAME, Utilities.SINGLE_MODE_SCREEN);
            // The guide and the camera both use TAKE_PHOTO_BY_CAMERA as the request code, so
            // onActivityResult handles their results the same way.
            startActivityForResult(guide, ComonUtils.TAKE_PHOTO_BY_CAMERA);
        }
        else{
            Intent camera = new Intent(this, CameraSurfaceActivity.class);
            camera.putExtra(Utilities.SCREEN_NAME, Utilities.SINGLE_MODE_SCREEN);
            camera.putExtra(Utilities.FOR_RESULT, true);
            startActivityForResult(camera, ComonUtils.TAKE_PHOTO_BY_CAMERA);
        }
        Log.i(mClassName, "End cameraIntent");
    }

    private void galleryIntent()
    {
        Log.i(mClassName,"Start galleryIntent");
        // Asks for an image from external media storage; wrapping it in a chooser lets the user
        // pick which app handles it.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(intent, getResources().getString(R.string.str_select_file)),
                ComonUtils.CHOOSE_PHOTO_FROM_GALLARY);
        Log.i(mClassName,"End galleryIntent");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(mClassName, "onActivityResult start");
        // Only RESULT_OK changes the screen; a cancelled pick or capture leaves the current layout
        // as it is.
        if (resultCode == RESULT_OK)
        {
            // A new photo clears any earlier result state, so the button offers a fresh estimate.
            ChangeEstimateState(false);
            btnRefresh.setVisibility(View.VISIBLE);
            switch (requestCode)
            {
                case ComonUtils.CHOOSE_PHOTO_FROM_GALLARY:
                    // The chosen image is decoded and saved to internal storage, then decoded
                    // again from the returned data to be displayed.
                    ImageUtil.storeBitmapInternalStorage(ImageUtil.onSelectFromGalleryResult(this.getApplicationContext(),data), this.getApplicationContext());
                    Bitmap bmp = ImageUtil.onSelectFromGalleryResult(this.getApplicationContext(),data);
                    imgPhoto.setImageBitmap(bmp);
                    switchLayoutScreen(false);
                    break;
                case ComonUtils.TAKE_PHOTO_BY_CAMERA:
                    // Reads the photo the camera screen stored, writes it back through
                    // storeBitmapInternalStorage, and reads it again for display.
                    ImageUtil.storeBitmapInternalStorage(ImageUtil.getTakenPhotoFromStorage(this.getApplicationContext()), this.getApplicationContext());
                    Bitmap takenPhoto = ImageUtil.getTakenPhotoFromStorage(this.getApplicationContext());
                    imgPhoto.setImageBitmap(takenPhoto);
                    switchLayoutScreen(false);
                    break;
            }
        }
        Log.d(mClassName, "onActivityResult end");
    }

    private void updateTopRankScore(int rank, int topScore) {
        // The rank appears only once the player has a positive competition score: a score of 0
        // shows "-", and a top score of 0 also shows "-".
        txtYourRank.setText(MyApplication.getInstance().getCompetitionScore() > 0 ? String.valueOf(rank): "-");
        txtTop1Score.setText(topScore > 0 ? String.valueOf(topScore) : "-");
    }

    private int getBestScore(){
        SharedPreferences preferences = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
        // The best score is stored as a string with a default of "0", so a missing entry gives 0,
        // which updateBestScore shows as "-".
        int bestScore = Integer.parseInt(preferences.getString(Utilities.YOUR_BEST_SCORE_SINGLE, "0"));
        return bestScore;
    }

    /**
     * Takes a View so it matches the signature Android uses for click handlers named in layout
     * XML; it only closes the screen.
     */
    public void onBackScreen(View view){

        finish();
    }

    @Override
    public void onResponse(Call<MessageRespondBase> call, Response<MessageRespondBase> response) {
        // Dismisses the loading dialog before any parsing, so the error dialogs below appear on a
        // clear screen.
        dismissAllDialog();
        if(response.isSuccessful()){
            MessageRespondBase result = response.body();
            int messageType = result.messageType;
            int errorCode = result.errorCode;
            Log.d(mClassName,String.format("onResponse: %d error code: %d", messageType, errorCode));
            // The top-score reply and the score-update reply share one content format, so both
            // types go through the same parsing.
            switch (messageType){
                case ServerAPIConstant.MESSAGE_TYPE_UPDATE_SCORE:
                case ServerAPIConstant.MESSAGE_TYPE_GET_TOP_SCORE:
                    if(errorCode == ServerAPIConstant.ERR_CODE_OK){
                        // content is "rank;top1Score;currentScore"
                        int rank = Integer.parseInt(result.messageContent.split(";")[0]);
                        // For example, the content "3;95;80" gives rank 3, top score 95 and
                        // current score 80.
                        int top1Score = Integer.parseInt(result.messageContent.split(";")[1]);
                        int currentScore = Integer.parseInt(result.messageContent.split(";")[2]);
                        // Stores the server's current score as the competition score so that the
                        // local best matches the server.
                        MyApplication.getInstance().setCompetitionScore(currentScore);
                        updateTopRankScore(rank, top1Score);
                        updateBestScore();
                    }else{
                        showServerErrorDialog();
                    }
                    break;
            }
        }else {
            showServerErrorDialog();
        }
    }

    private void updateScoreToServer(int score){
        // The reply arrives in onResponse; the loading dialog from howILookOnProcess stays open
        // until that reply dismisses it.
        Call<MessageRespondBase> result = getAPIEndPoint().updatePlayerScore(MyApplication.getInstance().getRoomID(), MyApplication.getInstance().getNickName(), score);
        result.enqueue(this);
    }

    private void showResult() {
        Log.i(mClassName,"Start showResult");
        starFrame.setVisibility(View.VISIBLE);
        // In single mode, this re-applies the single layout and refreshes the best score from
        // preferences.
        if(!isInCompertition)
        {
            hideScoreSingleMode(false);
        }
        // Does nothing in competition mode; in single mode it compares txtScore with the stored
        // best.
        saveBestSingleScore();

        // Switches the button to "estimate again" and hides refresh while the result is on screen.
        ChangeEstimateState(true);
        btnRefresh.setVisibility(View.INVISIBLE);
        Log.i(mClassName, "End showResult");
    }

    /**
     * Competition shows the rank and top-score fields; single mode hides them and narrows the
     * best-score panel; the best score is refreshed in both cases.
     */
    private void hideScoreSingleMode(boolean isCompetition){
        txtYourRank.setVisibility(isCompetition ? View.VISIBLE : View.GONE);
        txtYourRankLbl.setVisibility(isCompetition ? View.VISIBLE : View.GONE);
        txtTop1Score.setVisibility(isCompetition ? View.VISIBLE : View.GONE);
        txtTop1ScoreLbl.setVisibility(isCompetition ? View.VISIBLE : View.GONE);
        updateBestScore();
        // Only single mode narrows the best-score panel; nothing here switches it back.
        if(!isCompetition){
            updateScoreFrame();
        }
    }

    private void updateBestScore(){
        // Competition mode shows the app-wide competition score; single mode shows the best score
        // stored in preferences. Either shows "-" when the value is not positive.
        if(isInCompertition){
            txtBestScore.setText(MyApplication.getInstance().getCompetitionScore() > 0 ? String.valueOf(MyApplication.getInstance().getCompetitionScore()) : "-");
        }
        else{
            int bestScore = getBestScore();
            txtBestScore.setText(bestScore > 0 ? String.valueOf(bestScore) : "-");
        }

    }

    /* for single mode*/
    private void updateScoreFrame(){
        // A weightSum of zero or less makes LinearLayout use the total of its children's weights.
        // Together with WRAP_CONTENT widths, the label and the value take their natural widths and
        // are centred.
        lnBestScore.setWeightSum(0.0f);
        lnBestScore.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtBestScore.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        txtBestScore.setLayoutParams(params);
        LinearLayout.LayoutParams lblParams = (LinearLayout.LayoutParams) txtBestScoreLbl.getLayoutParams();
        lblParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        txtBestScoreLbl.setLayoutParams(lblParams);
    }

    private void saveBestSingleScore() {
        Log.d(mClassName, "saveBestSingleScore start");
        if (!isInCompertition) {
            SharedPreferences preferences = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
            int bestScore = Integer.parseInt(preferences.getString(Utilities.YOUR_BEST_SCORE_SINGLE, "0"));
            // Requires txtScore to hold an integer, which onPostExecute sets before calling this
            // method.
            int currentScore = Integer.parseInt(txtScore.getText().toString());
            Log.d(mClassName, "current score: " + txtScore.getText().toString());
            // For example, with a stored best of "72", a score of 85 is saved and shown, while a
            // score of 60 changes nothing; commit writes the change at once.
            if (currentScore > bestScore) {
                txtBestScore.setText(String.valueOf(currentScore));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(Utilities.YOUR_BEST_SCORE_SINGLE, String.valueOf(currentScore));
                editor.commit();
            }
            Log.d(mClassName, "saveBestSingleScore end");
        }
    }

    private void howILookOnProcess(){
        Log.i(mClassName,"Start howILookOnProcess");

        // The success branches close this dialog directly or, after a score upload, through
        // onResponse.
        showFullScreenLoading(false);

        howLookAsyn = new AsyncTask<Integer, Integer, FieldAnalystS>() {
            private FieldAnalystS smileResult;
            @Override
            protected FieldAnalystS doInBackground(Integer... params) {
                try
                {
                    // Runs the estimate off the UI thread; any exception while estimating or
                    // parsing the JSON returns null, which onPostExecute reports as a server
                    // error.
                    String jsonData = FieldAnalystUtils.estimage(SingleModeActivity.this,false);
                    smileResult = new Gson().fromJson(jsonData, FieldAnalystS.class);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    smileResult = null;
                }
                return smileResult;
            }

            @Override
            protected void onPostExecute(FieldAnalystS fieldAnalystS) {
                super.onPostExecute(fieldAnalystS);
                btnBack.setVisibility(View.VISIBLE);
                if (fieldAnalystS != null) {
                    if(fieldAnalystS.status == Utilities.STATUS_CODE_OK){
                        // Scales the smile result by 100 and drops the fraction, so 0.857 becomes
                        // 85.
                        int score = (int)(fieldAnalystS.getResults().getSmile().getResult() * 100.0);
                        txtScore.setText(String.valueOf(score));
                        // Runs before showResult so that, in single mode, the new score is already
                        // saved when the best score is refreshed.
                        saveBestSingleScore();
                        showResult();
                        if(isInCompertition){           //compertition mode
                            // Only a score above the current competition score is uploaded. For
                            // example, with a best of 70, a new 65 is not sent and the loading
                            // dialog is simply dismissed.
                            if(score > MyApplication.getInstance().getCompetitionScore()){
                                MyApplication.getInstance().setCompetitionScore(score);
                                updateBestScore();
                                updateScoreToServer(score);
                            }else{
                                dismissAllDialog();
                            }
                        }else{      //single mode
                            dismissAllDialog();
                        }
                    }else {
                        dismissAllDialog();
                        showConfirmOneButtonDialog(R.string.str_confrim_try_another, R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }

                } else {
                    showServerErrorDialog();
                }
            }
        };
        // Called with no arguments, since doInBackground does not read its parameters.
        howLookAsyn.execute();

        Log.i(mClassName,"End howILookOnProcess");
    }

}
