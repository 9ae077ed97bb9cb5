/*
 * Renders wallet statement entries, one card per StatementModel. Each bind picks a reason text and
 * an optional account or wallet line, and copies status, date, year and time. It then styles the
 * amount, date, time and card outline by entry type. An "add" entry gets a "+ " prefix in green, a
 * "withdraw" entry gets "- " in red, and a "reject" entry shows the plain amount in orange.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.StatementModel;

import java.util.ArrayList;

public class StatementAdapter extends RecyclerView.Adapter {
    public ArrayList statementList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public StatementAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.mInflaters.inflate(R.layout.custom_statement, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        StatementModel statementModel = (StatementModel) this.statementList.get(position);
        // A non-empty reason wins. Otherwise stmt_reason is shown, followed by pay_type in
        // brackets unless pay_type is the literal text "null", compared ignoring case. For
        // example, "Deposit" with pay_type "Cash" gives "Deposit (Cash)".
        if (!statementModel.getReason().equalsIgnoreCase("")) {
            viewHolder.txtReason.setText(statementModel.getReason());
        } else if (statementModel.getPay_type().equalsIgnoreCase("null")) {
            viewHolder.txtReason.setText(statementModel.getStmt_reason());
        } else {
            viewHolder.txtReason.setText(statementModel.getStmt_reason() + " (" + statementModel.getPay_type() + ")");
        }
        // The account number takes priority over the wallet id. If both are empty, the line is
        // hidden.
        if (!statementModel.getAcc_number().equals("")) {
            viewHolder.txtOtherDetail.setText("A/C No.: " + statementModel.getAcc_number());
            viewHolder.txtOtherDetail.setVisibility(View.VISIBLE);
        } else if (!statementModel.getWalletid().equals("")) {
            viewHolder.txtOtherDetail.setText("Wallet Id.: " + statementModel.getWalletid());
            viewHolder.txtOtherDetail.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtOtherDetail.setVisibility(View.GONE);
        }
        // Status, date, year and time are copied exactly as the model holds them, with no
        // formatting.
        viewHolder.txtStatus.setText(statementModel.getStmt_status());
        viewHolder.txtDate.setText(statementModel.getDate());
        viewHolder.txtYear.setText(statementModel.getYear());
        viewHolder.txtTime.setText(statementModel.getTime());
        // The type is compared case-sensitively. The three styles differ only in amount prefix and
        // color, and each color is applied to the amount, date, time and card stroke.
        if (statementModel.getType().equals("add")) {
            viewHolder.txtAmount.setText("+ " + statementModel.getAmount());
            viewHolder.txtAmount.setTextColor(this.context.getResources().getColor(R.color.green));
            viewHolder.txtDate.setTextColor(this.context.getResources().getColor(R.color.green));
            viewHolder.txtTime.setTextColor(this.context.getResources().getColor(R.color.green));
            viewHolder.cvStatement.setStrokeColor(this.context.getResources().getColor(R.color.green));
        } else if (statementModel.getType().equals("withdraw")) {
            viewHolder.txtAmount.setText("- " + statementModel.getAmount());
            viewHolder.txtAmount.setTextColor(this.context.getResources().getColor(R.color.red));
            viewHolder.txtDate.setTextColor(this.context.getResources().getColor(R.color.red));
            viewHolder.txtTime.setTextColor(this.context.getResources().getColor(R.color.red));
            viewHolder.cvStatement.setStrokeColor(this.context.getResources().getColor(R.color.red));
        } else if (statementModel.getType().equals("reject")) {
            viewHolder.txtAmount.setText(statementModel.getAmount());
            viewHolder.txtAmount.setTextColor(this.context.getResources().getColor(R.color.orange));
            viewHolder.txtDate.setTextColor(this.context.getResources().getColor(R.color.orange));
            viewHolder.txtTime.setTextColor(this.context.getResources().getColor(R.color.orange));
            viewHolder.cvStatement.setStrokeColor(this.context.getResources().getColor(R.color.orange));
        }
    }

    public int getItemCount() {

        return this.statementList.size();
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the position it was
     * first built for.
     */
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cvStatement;
        AppCompatTextView txtAmount;
        AppCompatTextView txtDate;
        AppCompatTextView txtOtherDetail;
        AppCompatTextView txtReason;
        AppCompatTextView txtStatus;
        AppCompatTextView txtTime;
        AppCompatTextView txtYear;

        public ViewHolder(View view) {
            super(view);
            this.cvStatement = view.findViewById(R.id.cvStatement);
            this.txtStatus = view.findViewById(R.id.txtStatus);
            this.txtAmount = view.findViewById(R.id.txtAmount);
            this.txtDate = view.findViewById(R.id.txtDate);
            this.txtYear = view.findViewById(R.id.txtYear);
            this.txtReason = view.findViewById(R.id.txtReason);
            this.txtOtherDetail = view.findViewById(R.id.txtOtherDetail);
            this.txtTime = view.findViewById(R.id.txtTime);
        }
    }
}
