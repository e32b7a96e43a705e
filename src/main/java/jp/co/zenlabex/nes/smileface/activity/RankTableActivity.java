/*
 * Shows the ranking of every player in the current room, fetched from the server by room ID, and
 * scrolls to the local player's row. Replies to both the room-data request and the logout request
 * arrive in the one onResponse, where the messageType in the body tells them apart. onCreate
 * immediately starts the single-player playground in competition mode, so the table is what the
 * player sees when that screen closes. The player's competition score is copied from the fetched
 * list into MyApplication.
 */
package jp.co.zenlabex.nes.smileface.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.adapter.RankTableAdapter;
import jp.co.zenlabex.nes.smileface.modal.MessageResponPlayer;
import jp.co.zenlabex.nes.smileface.modal.Player;
import jp.co.zenlabex.nes.smileface.util.ComonUtils;
import jp.co.zenlabex.nes.smileface.util.Constant;
import jp.co.zenlabex.nes.smileface.util.ServerAPIConstant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type argument must match the reply type of both server calls, because the activity itself is
 * passed as their callback. The adapter calls the interface to ask for a row highlight.
 */
public class RankTableActivity extends BaseActivity<MessageResponPlayer> implements RankTableAdapter.PlayerUpgradeAnimation {

    private final String TAG = "RankTableActivity";
    private ListView rankListView;
    private RankTableAdapter rankAdapter;
    private TextView txtRankNumber, txtNickName, txtScore;
    private Button btnImproveRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate==========");
        setContentView(R.layout.ranktable);
        // Init change font
        Typeface font = Typeface.createFromAsset(getAssets(), Utilities.FONT_MV_BOLI);

        rankListView = (ListView) findViewById(R.id.listRank);
        txtRankNumber = (TextView) findViewById(R.id.txtRankNumber);
        txtNickName = (TextView) findViewById(R.id.txtNickName);
        txtScore = (TextView) findViewById(R.id.txtScore);
        btnImproveRank = (Button) findViewById(R.id.btnImproveRank);
        // Init Adapter
        rankAdapter = new RankTableAdapter(this, MyApplication.getInstance().getNickName());
        rankAdapter.setPlayerUpgradeAnimationListener(this);
        rankListView.setAdapter(rankAdapter);
        // Change font type
        txtRankNumber.setTypeface(font, Typeface.BOLD);
        txtNickName.setTypeface(font, Typeface.BOLD);
        txtScore.setTypeface(font, Typeface.BOLD);
        btnImproveRank.setTypeface(font);
        rankAdapter.notifyDataSetChanged();

        registerAutoListeningNetworkOff();
        lockBackKey();
        // Auto go to compertition ground after show rank table
        Intent intent = new Intent(this, SingleModeActivity.class);
        intent.putExtra(Constant.INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION, true);
        startActivity(intent);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume==========");
        super.onResume();
        // When offline, no fetch is made and the list keeps whatever it last showed.
        if(ComonUtils.isNetworkConnected(this)) {
            FetchPlayerDataInRoom();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * This takes the same path as onResume, but it runs without the network check.
     */
    public void onUpdateScore(View view) {
        FetchPlayerDataInRoom();
    }
    /**
     * Fetch all player data in room and display in list view
     */
    private void FetchPlayerDataInRoom() {
        Log.d(TAG, "FetchPlayerDataInRoom start");
        // The loading dialog shown here is closed by dismissAllDialog at the start of onResponse.
        showLoading();
        Call<MessageResponPlayer> result = getAPIEndPoint().getRoomData(MyApplication.getInstance().getRoomID());
        // The reply comes back to onResponse with messageType MESSAGE_TYPE_GET_ROOM_DATA.
        result.enqueue(this);
    }

    public void onLogOut(View view) {
        Log.d(TAG, "onLogOut");
        showConfirmTwoButtonDialog(R.string.str_player_logout_confirm, R.string.str_ok, R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        // Logout sends both the room ID and the nickname. Its reply is recognised
                        // in onResponse by MESSAGE_TYPE_LOG_OUT.
                        Call<MessageResponPlayer> result = getAPIEndPoint().logout(MyApplication.getInstance().getRoomID(),
                                MyApplication.getInstance().getNickName() );
                        result.enqueue(RankTableActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public void onResponse(Call<MessageResponPlayer> call, Response<MessageResponPlayer> response) {
        // Every reply first closes all dialogs, including the loading one, whatever the outcome.
        dismissAllDialog();
            if (response.isSuccessful()) {
                MessageResponPlayer result = response.body();
                int messageType = result.messageType;
                int errorCode = result.errorCode;
                Log.d(TAG, String.format("onResponse: %d error code: %d", messageType, errorCode));
                // Message types other than these two are ignored, with no dialog and no change to
                // the list.
                switch (messageType) {
                    case ServerAPIConstant.MESSAGE_TYPE_GET_ROOM_DATA:
                        if (errorCode == ServerAPIConstant.ERR_CODE_OK) {
                            ArrayList<Player> players = result.getPlayerList();
                            rankAdapter.setUserList(players);
                            // The new list must reach the adapter first, because getUserScore and
                            // getUserPostiion look the nickname up in it.
                            MyApplication.getInstance().setCompetitionScore(rankAdapter.getUserScore(MyApplication.getInstance().getNickName()));
                            // Posting delays the scroll until the ListView has taken in the new
                            // rows.
                            rankListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    rankListView.smoothScrollToPosition(rankAdapter.getUserPostiion(MyApplication.getInstance().getNickName()));
                                }
                            });
                        } else {
                            showServerErrorDialog();
                        }
                        break;
                    case ServerAPIConstant.MESSAGE_TYPE_LOG_OUT:
                        if (errorCode == ServerAPIConstant.ERR_CODE_OK) {
                            ReturnStartScreen();
                        } else {
                            showServerErrorDialog();
                        }
                        break;
                }

            } else {
                showServerErrorDialog();
            }
    }

    public void onImproveMyRank(View view) {
        Log.d(TAG, "onImproveMyRank");
        // The playground opens only when the network is connected; otherwise the network-off
        // notice is shown instead.
        if (ComonUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, SingleModeActivity.class);
            intent.putExtra(Constant.INTENT_START_SINGLE_PLAYGROUND_FROM_COMPERTION, true);
            startActivity(intent);
        } else {
            showNetworkTurnOff();
        }
    }

    @Override
    public void StartAnimationForChildAtIndex(final int index) {
        Log.d(TAG, "StartAnimationForChildAtIndex start");
        rankListView.post(new Runnable() {
            @Override
            public void run() {
                // getChildAt counts only the rows currently on screen, so index is taken as a
                // visible-child index.
                View myView = rankListView.getChildAt(index);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(myView, "alpha", 1f, 0.3f);
                fadeOut.setDuration(300L);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(myView, "alpha", 0.3f, 1f);
                fadeIn.setDuration(300L);
                AnimatorSet mAnimationSet = new AnimatorSet();
                // The fade-in is played after the fade-out: alpha goes 1 to 0.3 and back to 1, a
                // 600 ms blink in total.
                mAnimationSet.play(fadeIn).after(fadeOut);
                mAnimationSet.start();
            }
        });
    }
}
