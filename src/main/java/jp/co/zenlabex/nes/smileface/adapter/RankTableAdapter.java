/*
 * Backs a ranking list view with an in-memory list of players kept in display order, where a row's
 * index is its rank. putUserToRoom appends a player with no score, and setUserList replaces the
 * whole list in the order given. userChangedScore moves one player so that scores stay descending,
 * with the earlier join time ahead on a tie, then refreshes the view and tells the optional
 * animation listener the final index. getView styles each row from its position, its score and
 * whether its nickname equals the nickname given at construction.
 */
package jp.co.zenlabex.nes.smileface.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.zenlabex.nes.smileface.R;
import jp.co.zenlabex.nes.smileface.modal.Player;
import jp.co.zenlabex.nes.smileface.util.Constant;
import jp.co.zenlabex.nes.smileface.util.Utilities;

public class RankTableAdapter extends BaseAdapter {
    private final String TAG = "RankTableAdapter";
    /**
     * Order here is the displayed order; getView derives the rank number from the index alone.
     */
    private ArrayList<Player> userList;
    private Context context;
    private String currentNickName;
    private Typeface tf;
    private PlayerUpgradeAnimation upgradeAnimationListener;

    /**
     * The typeface is loaded from assets once here and shared by every row, and the list starts
     * empty.
     */
    public RankTableAdapter(Context c, String nickName) {
        this.context = c;
        this.currentNickName = nickName;
        tf = Typeface.createFromAsset(context.getAssets(), Utilities.FONT_MV_BOLI);
        userList = new ArrayList<Player>();
    }


    public void setPlayerUpgradeAnimationListener(PlayerUpgradeAnimation listener) {
        this.upgradeAnimationListener = listener;
    }

    @Override
    public int getCount() {
        return this.userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // General ListView optimization code.
        final RankViewHolders holder;

        // Views are inflated and given the typeface only when no recycled view is passed in; a
        // recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new RankViewHolders();
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_list_row, parent, false);
            holder.rankNumber = (TextView) convertView.findViewById(R.id.txtRankNumber);
            holder.nickName = (TextView) convertView.findViewById(R.id.txtNickName);
            holder.score = (TextView) convertView.findViewById(R.id.txtScore);
            holder.rankNumber.setTypeface(tf);
            holder.nickName.setTypeface(tf);
            holder.score.setTypeface(tf);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolders) convertView.getTag();
        }

        Player currentItem = userList.get(position);

        // Set the value into view.
        holder.rankNumber.setText(currentItem.getScore() > 0 ? String.valueOf(position + 1) : context.getString(R.string.str_non_score));
        // A score of 0 or below shows the non-score text instead of a rank number, so a player
        // added by putUserToRoom has no rank shown yet.
        if (currentItem.getNickName().equals(currentNickName)) {
            holder.nickName.setText(context.getResources().getString(R.string.str_you));
        } else {
            holder.nickName.setText(currentItem.getNickName());
        }

        // The same rule applies here: a score above 0 is shown, anything else shows the non-score
        // text.
        holder.score.setText(currentItem.getScore() > 0 ? String.valueOf(currentItem.getScore()) : context.getString(R.string.str_non_score));
        //Set the row background color.

        if (currentItem.getNickName().equals(currentNickName)) {
            //The current user's row gets its own background
            convertView.setBackgroundResource(R.drawable.rank_list_row_self);
        } else {
            //Other rows alternate between highlighted and normal backgrounds
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.rank_list_row_high_light);
            } else {
                //Set normal background for each row
                convertView.setBackgroundResource(R.drawable.rank_list_row);
            }
        }

        //Is this user is in top3 set higher font size
        if (position < 3) {
            //Set the text size from dimension
            holder.rankNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_top_size));
            // Sizes are set in pixels from the dimension resource, since getDimension already
            // returns pixels.
            holder.nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_top_size));
            holder.score.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_top_size));

            // Positions 0, 1 and 2 each get their own colour, whatever the score.
            if (position == 0) {
                holder.rankNumber.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop1));
                holder.nickName.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop1));
                holder.score.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop1));
            } else if (position == 1) {
                holder.rankNumber.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop2));
                holder.nickName.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop2));
                holder.score.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop2));
            } else {
                holder.rankNumber.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop3));
                holder.nickName.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop3));
                holder.score.setTextColor(ContextCompat.getColor(context, R.color.colorRankTop3));
            }
        } else {
            // Rows past the top three must reset size and colour because a recycled view may still
            // carry top-three styling.
            holder.rankNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_normal_size));
            holder.nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_normal_size));
            holder.score.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dim_sp_rank_list_row_normal_size));
            holder.rankNumber.setTextColor(ContextCompat.getColor(context, R.color.colorTextRankHeaderTable));
            holder.nickName.setTextColor(ContextCompat.getColor(context, R.color.colorTextRankHeaderTable));
            holder.score.setTextColor(ContextCompat.getColor(context, R.color.colorTextRankHeaderTable));
        }

        return convertView;
    }

    /**
     * The new player goes to the end with the default score of 0; the join time must match
     * Constant.DATE_FORMAT for tie ordering in userChangedScore.
     */
    public void putUserToRoom(String nickName, String joinTime) {

        Log.d(TAG, String.format("putUserToRoom: %s", nickName));
        Player player = new Player();
        player.setNickName(nickName);
        player.setJoinTime(joinTime);
        userList.add(player);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first matching nickname, or 0 when none matches, which cannot be
     * told apart from the first row.
     */
    public int getUserPostiion(String nickname) {
        int postion = 0;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getNickName().equals(nickname)) {
                postion = i;
                break;
            }
        }
        return postion;
    }

    /**
     * Returns the score of the first matching nickname, or 0 when none matches.
     */
    public int getUserScore(String nickname) {
        int score = 0;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getNickName().equals(nickname)) {
                score = userList.get(i).getScore();
                break;
            }
        }
        return score;
    }

    public void userChangedScore(String nickName, int score) {
        Log.d(TAG, String.format("userChangedScore %s %d", nickName, score));
        // A nickname with no match leaves this at 0, so the first row is the one moved.
        int currentIndex = 0;
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getNickName().equals(nickName)) {
                currentIndex = i;
                break;
            }
        }

        Log.d(TAG, String.format("currentIndex  %d", currentIndex));

        // A score below every row, own old score included, goes to the end.
        int newIndex = userList.size();
        // Join times are parsed with this pattern only when a tie has to be broken.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constant.DATE_FORMAT);

        // Rows with a higher score are skipped. Reaching the player's own row first means no lower
        // score lies above it, so it keeps its place. For example, with scores A 50, B 30, C 10
        // and A changing to 20, rows 0 and 1 are skipped, C at 2 is lower, so newIndex is 2, then
        // 1 after the decrement, giving B, A, C.
        for (int i = 0; i < userList.size(); i++) {
            if (score < userList.get(i).getScore()) {
                continue;
            } else if (userList.get(i).getNickName().equals(nickName)) {
                newIndex = currentIndex;
                break;
            } else if (score > userList.get(i).getScore()) {
                newIndex = i;
                break;
            } else {
                try {
                    // On a tie the player who joined first ranks higher.
                    Date currentDate = dateFormat.parse(userList.get(i).getJoinTime());
                    // The tied row's join time is compared with the moving player's; only the
                    // first tied row is checked.
                    Date newDate = dateFormat.parse(userList.get(currentIndex).getJoinTime());

                    // The tied row joined later, so the moving player takes its place; otherwise
                    // the player goes just after it.
                    if (currentDate.getTime() > newDate.getTime()) {
                        newIndex = i;
                    } else {
                        newIndex = i + 1;
                    }
                } catch (ParseException e) {
                    // A join time that does not parse places the player after the tied row.
                    newIndex = i + 1;
                    Log.d(TAG, String.format("ParseException  %s", e.toString()));
                }
                break;
            }
        }

        Log.d(TAG, String.format("newIndex  %d", newIndex));

        // The player is removed before insertion, so a slot below the own row moves up by one.
        if (newIndex > currentIndex) {
            newIndex--;
        }

        //Move item to new index
        if (newIndex != currentIndex) {
            // Removing first and then inserting is why the decrement above is needed when moving
            // down.
            Player player = userList.remove(currentIndex);
            userList.add(newIndex, player);
        }

        // The score is written after the move, at newIndex, where the player now sits.
        userList.get(newIndex).setScore(score);

        notifyDataSetChanged();

        if (upgradeAnimationListener != null) {
            upgradeAnimationListener.StartAnimationForChildAtIndex(newIndex);
        }
    }

    /**
     * References are copied in the caller's order and not sorted, so the caller must pass them
     * already ranked.
     */
    public void setUserList(List<Player> userlist) {
        Log.d(TAG, "setUserList");
        userList.clear();
        for (Player item : userlist) {
            Log.d(TAG, String.format("Add nick name %s to list", item.getNickName()));
            userList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Cached in each row view's tag so findViewById runs only when the row is inflated.
     */
    static class RankViewHolders {
        TextView rankNumber;
        TextView nickName;
        TextView score;
    }

    /**
     * Receives the index a player lands on after a score change, after the list has been
     * refreshed.
     */
    public interface PlayerUpgradeAnimation {
        void StartAnimationForChildAtIndex(int idx);
    }
}
