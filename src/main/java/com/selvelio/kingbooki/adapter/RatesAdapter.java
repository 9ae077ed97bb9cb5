/*
 * Shows game rates: each RatesModel in ratesList gives one row with the game name and four rate
 * texts, for single, jodi, single patti and double patti. Binding only copies strings into the
 * five text views; rows have no click handling and no hidden parts.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.RatesModel;

import java.util.ArrayList;

public class RatesAdapter extends RecyclerView.Adapter {
    /**
     * Each entry is read by position and cast to RatesModel in onBindViewHolder, so every entry
     * must be a RatesModel.
     */
    public ArrayList ratesList = new ArrayList();
    private Context context;
    /**
     * Created once from the constructor's context and reused for every row that is inflated.
     */
    private LayoutInflater mInflaters;

    public RatesAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.mInflaters.inflate(R.layout.custom_rates, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        RatesModel ratesModel = (RatesModel) this.ratesList.get(position);
        viewHolder.txtGame.setText(ratesModel.getGame_name());
        viewHolder.txtDoublePatti.setText(ratesModel.getDoublepatti_rate());
        viewHolder.txtSinglePatti.setText(ratesModel.getSinglepatti_rate());
        viewHolder.txtJodi.setText(ratesModel.getJodi_rate());
        viewHolder.txtSingle.setText(ratesModel.getSingle_rate());
    }

    public int getItemCount() {

        return this.ratesList.size();
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the position it was
     * first built for.
     */
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtDoublePatti;
        AppCompatTextView txtGame;
        AppCompatTextView txtJodi;
        AppCompatTextView txtSingle;
        AppCompatTextView txtSinglePatti;

        public ViewHolder(View view) {
            super(view);
            this.txtGame = view.findViewById(R.id.txtGame);
            this.txtDoublePatti = view.findViewById(R.id.txtDoublePatti);
            this.txtSinglePatti = view.findViewById(R.id.txtSinglePatti);
            this.txtJodi = view.findViewById(R.id.txtJodi);
            this.txtSingle = view.findViewById(R.id.txtSingle);
        }
    }
}
