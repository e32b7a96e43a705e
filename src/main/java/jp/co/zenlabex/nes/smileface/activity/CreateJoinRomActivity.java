/*
 * Join-room screen: onCreate shows the nickname saved under Utilities.NICK_NAME and copies it into
 * MyApplication. onJoinRoom then sends a join request with that nickname behind a delayed loading
 * dialog. In onResponse, a join reply with ERR_CODE_OK stores messageContent as the room id and
 * opens RankTableActivity. An unsuccessful HTTP status or any other error code shows the server
 * error dialog.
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
import jp.co.zenlabex.nes.smileface.modal.MessageRespondBase;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

import retrofit2.Call;
import retrofit2.Response;

public class CreateJoinRomActivity extends BaseActivity<MessageRespondBase>{
	private Button btnJoinGame;
	private TextView txtJoinGame,txtNickName,txtYourNickName;
	private final String TAG = "CreateJoinRomActivity";
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.d(TAG, "onCreate");
			setContentView(R.layout.joinroom);
			Typeface mvboli = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);        
			txtJoinGame = (TextView)findViewById(R.id.txtJoinGame);
			txtJoinGame.setTypeface(mvboli);
			txtYourNickName = (TextView)findViewById(R.id.txtYourNickName);
			txtYourNickName.setTypeface(mvboli);
			txtNickName = (TextView)findViewById(R.id.txtNickName);
			txtNickName.setTypeface(mvboli,Typeface.BOLD);
			btnJoinGame = (Button)findViewById(R.id.btnJoinRoom);
			btnJoinGame.setTypeface(mvboli);
			SharedPreferences ref=getSharedPreferences(Utilities.ENGINE_NAME, MODE_PRIVATE);
			// Falls back to an empty nickname when none was ever saved, and that empty value is
			// still stored and shown.
			String nickName=ref.getString(Utilities.NICK_NAME,"");
			MyApplication.getInstance().setNickName(nickName);
			txtNickName.setText(nickName);
			// Turns on BaseActivity's offline toast for this screen.
			registerAutoListeningNetworkOff();
	}
	/**
	 * showLoading comes first so that dismissAllDialog in the reply can cancel a loading dialog
	 * that has not yet appeared. A transport failure goes to the inherited onFailure instead.
	 */
	public void onJoinRoom(View target)
	{
		showLoading();
		//joins a room
		Call<MessageRespondBase> result= getAPIEndPoint().joinRoom("",MyApplication.getInstance().getNickName());
		result.enqueue(this);
	}
	@Override
	public void onResponse(Call<MessageRespondBase> call,Response<MessageRespondBase> response) {
		dismissAllDialog();
		if(response.isSuccessful()){
			     MessageRespondBase result = response.body();
			     int messageType = result.messageType;
			     int errorCode = result.errorCode;
			     String content = result.messageContent;
			     Log.d(TAG,String.format("onResponse: %d error code: %d",messageType,errorCode));
			     // A successful reply of any other message type leaves the screen unchanged, with
			     // no dialog.
			     if(messageType==ServerAPIConstant.MESSAGE_TYPE_JOIN_ROOM){
			   	  if(errorCode==ServerAPIConstant.ERR_CODE_OK){
			   		     MyApplication.getInstance().setRoomID(content);
			   		     Intent i=new Intent(this,RankTableActivity.class);
			   		     startActivity(i);
			        	}
			   	  else{
			   	  	    showServerErrorDialog();
			   	  }
			   }
		}
		 else {
			   showServerErrorDialog();
		 }
	}
}
