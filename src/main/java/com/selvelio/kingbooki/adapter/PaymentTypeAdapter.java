/*
 * Lists payment types as rows with a radio-style icon, each backed by a PaymentTypeModel in
 * paymentTypeList. The selection lives in two places. The first is each model's isSelected string,
 * "1" or "0", which onBindViewHolder reads to pick the icon. The second is
 * selected_payment_type_position, which remembers the last tapped index so the previous flag can
 * be cleared. A tap on the row or on the icon reports the index to the host activity's
 * selectPayType, then moves the "1" flag and redraws the list. The context must be a
 * WalletNewActivity or a WithdrawalNewActivity, because the click handlers cast it to one of the
 * two.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.WalletNewActivity;
import com.selvelio.kingbooki.activity.WithdrawalNewActivity;
import com.selvelio.kingbooki.model.PaymentTypeModel;

import java.util.ArrayList;

public class PaymentTypeAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Index of the model set to "1" by the latest tap, or -1 before any tap; at -1 the first tap
     * clears no earlier flag.
     */
    int selected_payment_type_position = -1;
    public ArrayList paymentTypeList = new ArrayList();

    public PaymentTypeAdapter(Context context) {
        this.context = context;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.custom_payment_type, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PaymentTypeModel paymentTypeModel = (PaymentTypeModel) this.paymentTypeList.get(position);
        // Any value other than "1", including "0", shows the unselected icon.
        if (paymentTypeModel.getIsSelected().equals("1")) {
            viewHolder.btnSelect.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_new_select_rb));
        } else {
            viewHolder.btnSelect.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_new_unselect_rb));
        }
        viewHolder.txtTitle.setText(paymentTypeModel.getTitle());
        viewHolder.txtComment.setText(paymentTypeModel.getComment());
        // An empty image hides the view and returns early. The non-empty path sets VISIBLE again,
        // so a recycled holder that was hidden for an earlier row still shows its image.
        if (paymentTypeModel.getImage().equals("")) {
            viewHolder.imgPaymentType.setVisibility(View.GONE);
            return;
        }
        if (paymentTypeModel.getImage().startsWith("http")) {
            Glide.with(this.context).load(paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
        } else {
            Glide.with(this.context).load("https://media.example/" + paymentTypeModel.getImage()).into(viewHolder.imgPaymentType);
        }
        viewHolder.imgPaymentType.setVisibility(View.VISIBLE);
    }

    public int getItemCount() {

        return this.paymentTypeList.size();
    }

    /**
     * Using the position as view type gives each row its own type, so RecyclerView reuses a holder
     * only for the position it was built for.
     */
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageButton btnSelect;
        AppCompatImageView imgPaymentType;
        RelativeLayout rlPaymentType;
        AppCompatTextView txtComment;
        AppCompatTextView txtTitle;

        public ViewHolder(View view) {
            super(view);
            this.rlPaymentType = view.findViewById(R.id.rlPaymentType);
            this.btnSelect = view.findViewById(R.id.btnSelect);
            this.imgPaymentType = view.findViewById(R.id.imgPaymentType);
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtComment = view.findViewById(R.id.txtComment);
            this.rlPaymentType.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A row not laid out again since the list changed has no position, and a tap
                    // on it selects nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The host activity learns of the choice before the flags change. Any context
                    // that is not a WalletNewActivity is cast to WithdrawalNewActivity.
                    if (context instanceof WalletNewActivity) {
                        ((WalletNewActivity) context).selectPayType(getAdapterPosition());
                    } else {
                        ((WithdrawalNewActivity) context).selectPayType(getAdapterPosition());
                    }
                    // The old flag is cleared before the new one is set. For example, tapping
                    // index 2 after index 0 sets model 0 to "0", stores 2, and sets model 2 to
                    // "1".
                    if (selected_payment_type_position != -1) {
                        ((PaymentTypeModel) paymentTypeList.get(selected_payment_type_position)).setIsSelected("0");
                    }
                    selected_payment_type_position = getAdapterPosition();
                    ((PaymentTypeModel) paymentTypeList.get(selected_payment_type_position)).setIsSelected("1");
                    // A full refresh redraws both the old row and the new row, whose icons have
                    // changed.
                    notifyDataSetChanged();
                }
            });
            // Repeats the row listener's steps, so a tap on the icon selects exactly as a tap
            // elsewhere on the row does.
            this.btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (context instanceof WalletNewActivity) {
                        ((WalletNewActivity) context).selectPayType(getAdapterPosition());
                    } else {
                        ((WithdrawalNewActivity) context).selectPayType(getAdapterPosition());
                    }
                    if (selected_payment_type_position != -1) {
                        ((PaymentTypeModel) paymentTypeList.get(selected_payment_type_position)).setIsSelected("0");
                    }
                    selected_payment_type_position = getAdapterPosition();
                    ((PaymentTypeModel) paymentTypeList.get(selected_payment_type_position)).setIsSelected("1");
                    notifyDataSetChanged();
                }
            });
        }
    }
}
