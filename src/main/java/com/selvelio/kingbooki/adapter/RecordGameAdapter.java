/*
 * Lists games by name, one row per RecordGameModel in gameList. Tapping a row starts
 * RecordResultActivity from the adapter's context. The game's id and name are passed as extras
 * under the keys "gameid" and "gamename".
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.RecordResultActivity;
import com.selvelio.kingbooki.model.RecordGameModel;

import java.util.ArrayList;

public class RecordGameAdapter extends RecyclerView.Adapter {
    public ArrayList gameList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public RecordGameAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.mInflaters.inflate(R.layout.custom_record_game, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Declared final so the click listener below can capture it. The listener is replaced on
        // every bind, so a reused row always opens the game it currently shows.
        final RecordGameModel recordGameModel = (RecordGameModel) this.gameList.get(position);
        viewHolder.txtGameName.setText(recordGameModel.getGame_name());
        viewHolder.rlGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, RecordResultActivity.class);
                intent.putExtra("gameid", recordGameModel.getGame_id());
                intent.putExtra("gamename", recordGameModel.getGame_name());
                context.startActivity(intent);
            }
        });
    }

    public int getItemCount() {

        return this.gameList.size();
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the position it was
     * first built for.
     */
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlGame;
        AppCompatTextView txtGameName;

        public ViewHolder(View view) {
            super(view);
            this.txtGameName = view.findViewById(R.id.txtGameName);
            this.rlGame = view.findViewById(R.id.rlGame);
        }
    }
}
