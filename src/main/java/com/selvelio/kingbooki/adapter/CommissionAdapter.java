/*
 * Lists commission entries, one row per CommissionModel taken from the public commissionList, and
 * shows each entry's date, time and amount followed by " Points".
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.CommissionModel;

import java.util.ArrayList;

public class CommissionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Filled by the owner. Each entry must be a CommissionModel, since binding casts it.
     */
    public ArrayList commissionList=new ArrayList();
    private LayoutInflater mInflaters;

    public CommissionAdapter(Context context) {
        this.context=context;
        mInflaters = LayoutInflater.from(context);
    }
    class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView txtAmount,txtDate,txtTime;

        public ViewHolder(View view) {
            super(view);

            txtAmount=view.findViewById(R.id.txtAmount);
            txtDate=view.findViewById(R.id.txtDate);
            txtTime=view.findViewById(R.id.txtTime);

        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflaters.inflate(R.layout.custom_commission, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final CommissionModel commissionModel = (CommissionModel) commissionList.get(position);

        viewHolder.txtDate.setText(commissionModel.getDate());
        viewHolder.txtTime.setText(commissionModel.getTime());
        // The amount is shown exactly as the model gives it, with no rounding or number
        // formatting.
        viewHolder.txtAmount.setText(commissionModel.getAmount()+" Points");


    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return commissionList.size();
    }
}
