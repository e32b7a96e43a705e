/*
 * Registration form for a nickname, a gender toggle and an age spinner. The register button is
 * enabled only while the trimmed nickname is not empty. A tap checks the network and the nickname
 * length, then sends the data to the server. An OK reply saves the data to preferences and
 * MyApplication, opens StartGameActivity and closes this form. A taken nickname shows a dialog and
 * keeps the form open. The same onClick also handles the OK button of dialogs this class creates.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.adapter.AgeSpinerAdapter;
import jp.co.zenlabex.nes.smileface.modal.MessageRespondBase;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.Constant;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity<MessageRespondBase> implements View.OnClickListener {

    private Button btnRegister;
    private EditText editNickname;
    private ToggleButton tgGender;
    private Spinner spinAge;
    private String className = "RegisterActivity";
    /**
     * Set by checkValidation on each register tap. The server call, onResponse and
     * saveUserInfoInPreference all reuse this value, so it always holds the nickname from the
     * latest tap.
     */
    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(className, "onCreate Start");
        setContentView(R.layout.register);

        // Init change font
        Typeface font = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);
        TextView txtRegisterMessage = (TextView) findViewById(R.id.txtRegisterMessage);
        txtRegisterMessage.setTypeface(font);
        TextView txtNickName = (TextView) findViewById(R.id.txtNickName);
        txtNickName.setTypeface(font);
        TextView txtGender = (TextView) findViewById(R.id.txtGender);
        txtGender.setTypeface(font);
        TextView txtAge = (TextView) findViewById(R.id.txtAge);
        txtAge.setTypeface(font);
        editNickname = (EditText) findViewById(R.id.editNickname);
        editNickname.setTypeface(font);
        editNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means a whitespace-only entry such as "   " keeps the button
                // disabled.
                String content = ComonUtils.trim(s.toString());
                if(content.length() > 0 ) {
                    // btnRegister is assigned further down in onCreate. This works because the
                    // watcher only fires on later edits.
                    btnRegister.setEnabled(true);
                } else {
                    btnRegister.setEnabled(false);
                }

            }
        });

        spinAge = (Spinner) findViewById(R.id.spinAge);
        // Fill data to adapter
        ArrayList<String> listAge = new ArrayList<>();
        // The list covers min to max inclusive. For example, min 5 and max 7 give three items, "5
        // …", "6 …" and "7 …", and position 0 is the minimum age.
        int min = getResources().getInteger(R.integer.age_min);
        int max = getResources().getInteger(R.integer.age_max);
        String yearOld = getResources().getString(R.string.year_old);
        for (int i = min; i <= max; i++) {
            listAge.add(String.valueOf(i) + " " + yearOld);
        }
        AgeSpinerAdapter dataAdapter = new AgeSpinerAdapter(this,
                android.R.layout.simple_spinner_item, listAge);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinAge.setAdapter(dataAdapter);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setTypeface(font);
        btnRegister.setOnClickListener(this);
        // The button starts disabled, because the empty field has fired no text change yet.
        btnRegister.setEnabled(false);


        tgGender = (ToggleButton) findViewById(R.id.tgGender);
        tgGender.setTypeface(font);

        // Set different background between English and other languages
        if (ComonUtils.getSettingLanguage(this).equals(Constant.EN_LANGUAGE)) {
            tgGender.setBackgroundResource(R.drawable.switch_selector);
        } else {
            tgGender.setBackgroundResource(R.drawable.switch_selector_jp);
        }



        registerExistWhenBack();
        registerAutoListeningNetworkOff();
        Log.d(className, "onCreate End");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Check Internet connection
                if (ComonUtils.isNetworkConnected(this)) {
                    // Check nickname length
                    if (checkValidation()) {
                        // Check exist nickname
                        checkExistNickname();
                    } else {
                        // The length limit is formatted into the message so that the dialog names
                        // the exact maximum.
                        createDialog(String.format(getString(R.string.nickname_over_length), Utilities.MAX_CHARACTER_NICK_NAME), getString(R.string.validation_error), true, this);
                    }

                } else {
                    showNetworkTurnOff();
                }
                break;
            // createDialog receives this activity as its listener, so the OK button of those
            // dialogs routes here.
            case R.id.btnDialogOK:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Check validation:
     * - Nick name length
     */
    private boolean checkValidation() {
        boolean isValid = false;
        nickName = ComonUtils.trim(editNickname.getText().toString());
        // The length is counted in UTF-16 units after trimming, so a character outside the basic
        // plane, such as an emoji, counts as two. With a limit of 10, ten letters pass and eleven
        // fail.
        if (nickName.toCharArray().length <= Utilities.MAX_CHARACTER_NICK_NAME) {
            isValid = true;
        }
        return isValid;
    }
    /**
     * Register the player on the server
     * - Sends nick name, gender and age; the server reports an existing nick name
     */
    private void checkExistNickname() {
        Log.d(className, "checkExistNickname start");
        showLoading();
        // Invoke service call
        Call<MessageRespondBase> request = getAPIEndPoint().registerPlayer(nickName, tgGender.isChecked(), spinAge.getSelectedItemPosition() + 1);
        request.enqueue(this);
        Log.d(className, "checkExistNickname end");
    }


    @Override
    public void onResponse(Call<MessageRespondBase> call, Response<MessageRespondBase> response) {
        Log.d(className, "onResponse start");
        dismissAllDialog();
            if (response.isSuccessful()) {
                MessageRespondBase result = response.body();
                int messageType = result.messageType;
                int errorCode = result.errorCode;
                // Replies with any other message type are ignored after the dialogs close.
                if (messageType == ServerAPIConstant.MESSAGE_TYPE_REGISTER) {
                    if (errorCode == ServerAPIConstant.ERR_CODE_OK) {
                        // Save player info to local preference
                        saveUserInfoInPreference();
                        // The nickname is stored both in preferences and in MyApplication before
                        // the next screen starts.
                        MyApplication.getInstance().setNickName(nickName);
                        Intent intent = new Intent(this, StartGameActivity.class);
                        startActivity(intent);
                        // Finishing removes the form from the back stack, so Back from
                        // StartGameActivity does not return here.
                        finish();
                    } else if (errorCode == ServerAPIConstant.ERR_CODE_NICK_NAME_EXIST) {
                        createDialog(getResources().getString(R.string.exist_nickname), null, true, this);
                    } else {
                        showServerErrorDialog();
                    }
                }
            } else {
                showServerErrorDialog();
            }
        Log.d(className, "onResponse end");
    }

    /**
     * Save user information to local preference
     * - Nick name
     * - Gender
     * - Age selection
     */
    private void saveUserInfoInPreference() {
        Log.d(className, "saveUserInfoInPreference start");
        SharedPreferences settingVariable = getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edittor = settingVariable.edit();
        // Saves the trimmed nickName, the one the server and the application state receive.
        edittor.putString(Utilities.NICK_NAME, nickName);
        edittor.putBoolean(Utilities.GENDER, tgGender.isChecked());
        // The stored age is the zero-based spinner position, not the plus-one value sent to the
        // server.
        edittor.putInt(Utilities.AGE, spinAge.getSelectedItemPosition());
        // commit writes synchronously, so the values are saved before StartGameActivity is
        // launched.
        edittor.commit();
        Log.d(className, "saveUserInfoInPreference end");
    }

}
