/*
 * Lists games with their time window and, in one mode, their latest result, and opens a game when
 * the user taps a playable row. from_where sets the mode: "game" hides the result text, while
 * "result" builds it from the model's numbers and its show_result and category flags. Rows whose
 * isPlay is "1" show a play button. In the last fifteen minutes before the end time, that button
 * runs a CountDownTimer kept in its tag. stopRemainTime cancels the timer at the start of each
 * bind and when a holder is recycled, so a reused row stops ticking for its previous game.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.GameCategoryActivity;
import com.selvelio.kingbooki.activity.LoginActivity;
import com.selvelio.kingbooki.model.GameResultListModel;
import com.selvelio.kingbooki.utils.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GameResultListAdapter extends RecyclerView.Adapter {

    private Context context;
    public ArrayList gameResultList=new ArrayList();
    SessionManager sessionManager;
    /**
     * Mode string. It must be non-null, since both the holder and onBindViewHolder call equals on
     * it.
     */
    String from_where;
    /**
     * Reads end times in "hh:mm a" form.
     */
    SimpleDateFormat dateTimeformatIn = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * Both the current time and the end time are formatted and reparsed through this pattern, so
     * they keep only the time of day.
     */
    SimpleDateFormat dateTimeformatOut = new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH);

    public GameResultListAdapter(Context context,String from_where) {
        this.context=context;
        this.from_where=from_where;
        sessionManager=new SessionManager(context);
    }
    class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout rlGame;
        AppCompatTextView txtGameName,txtGameTime,txtNewResult;
        AppCompatButton btnPlayGame,btnClosedGame;

        public ViewHolder(View view) {
            super(view);

            rlGame=view.findViewById(R.id.rlGame);
            txtGameName=view.findViewById(R.id.txtGameName);
            txtGameTime=view.findViewById(R.id.txtGameTime);
            txtNewResult=view.findViewById(R.id.txtNewResult);
            btnPlayGame=view.findViewById(R.id.btnPlayGame);

            btnClosedGame=view.findViewById(R.id.btnClosedGame);

            // Set once per holder, because the mode is fixed when the adapter is built.
            if (from_where.equals("game"))
            {
                txtNewResult.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_game_result_list, viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final GameResultListModel gameListModel = (GameResultListModel) gameResultList.get(position);
        // Cancels any timer an earlier bind left on this button before the row is refilled.
        stopRemainTime(viewHolder.btnPlayGame);

        viewHolder.txtGameName.setText(gameListModel.getGame_name());
        viewHolder.txtGameTime.setText("("+gameListModel.getStart_time()+"-"+gameListModel.getEnd_time()+")");

        if (from_where.equals("result"))
        {
            String show_result = gameListModel.getShow_result();
            String result = "-";
            String teenpatti_num=gameListModel.getTeenpatti_num();
            String double_num=gameListModel.getDouble_num();
            String dhai_num=gameListModel.getDhai_num();
            String haru_num=gameListModel.getHaru_num();

            // Parts are joined with "-" in a fixed order: teenpatti_num, double_num, dhai_num,
            // haru_num. Each part is used only when it is non-empty and show_result contains its
            // digit, 1 to 4. For example, show_result "1,3" with teenpatti_num "123" and dhai_num
            // "5" gives "123-5".
            if (!teenpatti_num.equals("") && show_result.contains("1")) {
                result = teenpatti_num;

                if (!double_num.equals("") && show_result.contains("2")) {
                    result = result + "-" + double_num;
                }
                if (!dhai_num.equals("") && show_result.contains("3")) {
                    result = result + "-" + dhai_num;
                }
                if (!haru_num.equals("") && show_result.contains("4")) {
                    result = result + "-" + haru_num;
                }
            }
            else if (!double_num.equals("") && show_result.contains("2")) {
                result = double_num;

                if (!dhai_num.equals("") && show_result.contains("3")) {
                    result = result + "-" + dhai_num;
                }
                if (!haru_num.equals("") && show_result.contains("4")) {
                    result = result + "-" + haru_num;
                }
            }
            else if (!dhai_num.equals("") && show_result.contains("3")) {
                result = dhai_num;

                if (!haru_num.equals("") && show_result.contains("4")) {
                    result = result + "-" + haru_num;
                }
            }
            else if (!haru_num.equals("") && show_result.contains("4")) {
                result = haru_num;
            }

            // When no number is shown, asterisks are built for each category the game has: "***"
            // for 1, "**" for 2 and "*" for 3 or 4, joined by "-". For example, category "1,2"
            // gives "***-**", and a category with none of these digits leaves "-".
            if (result.equals("-"))
            {
                String category = gameListModel.getCategory();

                if (category.contains("1")) {
                    if (result.equals("-")) {
                        result = "***";
                    } else {
                        result = result + "-" + "***";
                    }
                }
                if (category.contains("2")) {
                    if (result.equals("-")) {
                        result = "**";
                    } else {
                        result = result + "-" + "**";
                    }

                }
                if (category.contains("3")) {

                    if (result.equals("-")) {
                        result = "*";
                    } else {
                        result = result + "-" + "*";
                    }
                }
                if (category.contains("4")) {
                    if (result.equals("-")) {
                        result = "*";
                    } else {
                        result = result + "-" + "*";
                    }
                }
            }
            viewHolder.txtNewResult.setText(result);
        }

        // Only "1" counts as playable. Any other value shows the closed button and starts no
        // timer.
        if(gameListModel.getIsPlay().equals("1")){
            viewHolder.btnClosedGame.setVisibility(View.GONE);
            viewHolder.btnPlayGame.setVisibility(View.VISIBLE);

            // Countdown timer
            updateRemainTime(gameListModel.getEnd_time(),viewHolder.btnPlayGame,viewHolder.btnClosedGame);

        }else{
            viewHolder.btnPlayGame.setVisibility(View.GONE);
            viewHolder.btnClosedGame.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind and reads the model captured for this position.
        viewHolder.rlGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(gameListModel.getIsPlay().equals("1")){
                    // Login is checked when the row is tapped, not when it is bound, so a login
                    // made after the list appeared takes effect.
                    if(sessionManager.isLoggedIn()){
                        // The game's id, name, start and end times and category go to the game
                        // screen under these extra keys.
                        Intent intent=new Intent(context, GameCategoryActivity.class);
                        intent.putExtra("gameid",gameListModel.getGame_id());
                        intent.putExtra("gamename",gameListModel.getGame_name());
                        intent.putExtra("starttime",gameListModel.getStart_time());
                        intent.putExtra("endtime",gameListModel.getEnd_time());
                        intent.putExtra("category",gameListModel.getCategory());
                        context.startActivity(intent);
                    }else{
                        Intent intent=new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Stops the row's countdown when RecyclerView takes the holder back, so a detached button is
     * no longer updated.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        stopRemainTime(((ViewHolder) holder).btnPlayGame);
    }

    /**
     * One view type per position, so holders are only reused for the same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return gameResultList.size();
    }

    private void updateRemainTime(String endTime, final AppCompatButton btnPlay, final AppCompatButton btnClose) {

        try {
            // Formatting "now" and parsing it back drops the date and leaves a time on the
            // format's base day. That lets it be subtracted from the end time, which is built the
            // same way.
            Date current_date_time = dateTimeformatOut.parse(dateTimeformatOut.format(new Date()));
            Date end_time = dateTimeformatOut.parse(dateTimeformatOut.format(dateTimeformatIn.parse(endTime)));

            //milliseconds
            long different = end_time.getTime() - current_date_time.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // The difference is split by truncating division. For example, now 10:50:30 PM and end
            // 11:00 PM give 570000 ms: 0 days, 0 hours, 9 minutes and 30 seconds, so the timer
            // starts.
            long elapsedDays = different / daysInMilli;
            long elapsedHours = different / hoursInMilli % 24;
            long elapsedMinutes = different / minutesInMilli % 60;
            long elapsedSeconds = different / secondsInMilli % 60;
            // A timer starts only when the day and hour parts are zero and fewer than 15 whole
            // minutes remain. The remainder from % 60 is at most 59, so the seconds test always
            // passes.
            if(elapsedDays==0 && elapsedHours==0 && elapsedMinutes<15 && elapsedSeconds<=59){

                // The timer is kept on the play button, so a rebound or recycled row can stop it.
                btnPlay.setTag(new CountDownTimer(different, 1000) {

                    public void onTick(long millisUntilFinished) {

                        // The remaining milliseconds are split into whole minutes and leftover
                        // seconds; for example, 570000 gives 9 and 30 and the button shows "Game
                        // close- 9:30".
                        int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
                        int minutes = (int) (millisUntilFinished / (60000));

                        btnPlay.setText("Game close"+"- "+minutes+":"+seconds);
                        btnPlay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_yellow_25));
                    }

                    // When time runs out the row switches to the closed button by itself, with no
                    // rebind.
                    public void onFinish() {
                        btnPlay.setVisibility(View.GONE);
                        btnClose.setVisibility(View.VISIBLE);
                    }
                }.start());
            }

        } catch (ParseException e) {
            // An end time that is not in "hh:mm a" form is only logged; the row keeps its play
            // button and gets no timer.
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown that updateRemainTime left on this play button, if any.
     */
    private void stopRemainTime(AppCompatButton btnPlay) {
        // The tag is read as the CountDownTimer stored by updateRemainTime. The tag is not cleared
        // after cancel, and cancelling a timer that has already stopped does nothing.
        if (btnPlay.getTag() != null) {
            ((CountDownTimer) btnPlay.getTag()).cancel();
        }
    }
}
