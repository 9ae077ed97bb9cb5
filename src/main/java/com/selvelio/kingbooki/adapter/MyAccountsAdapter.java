/*
 * Lists the user's saved accounts in one of two modes chosen at construction. With from "list",
 * each row shows edit and delete controls. Otherwise it shows a select button whose icon marks the
 * account whose id equals accountid. accounts_type "0" shows the holder name, account number and
 * IFSC fields, and any other value shows only the wallet id. Row actions go back to
 * MyAccountsListActivity, which must be the context passed in because the listeners cast it.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.activity.MyAccountsListActivity;
import com.selvelio.kingbooki.model.MyAccountsModel;

import java.util.ArrayList;

public class MyAccountsAdapter extends RecyclerView.Adapter {

    private Context context;
    public ArrayList accountsList=new ArrayList();
    /**
     * All three settings stay fixed for the adapter's life. from and accounts_type must be
     * non-null, since equals is called on them for every holder and bind.
     */
    private String from,accountid,accounts_type;

    public MyAccountsAdapter(Context context,String from,String accountid,String accounts_type) {
        this.context=context;
        this.from=from;
        this.accountid=accountid;
        this.accounts_type=accounts_type;
    }
    class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout rlAccount;
        AppCompatImageButton btnSelect;

        AppCompatTextView txtDelete,txtEdit;
        LinearLayout llAccountED,llBankAccount;
        AppCompatTextView txtAccountHolderName,txtAccountNumber,txtIFSCCode,txtPaytmWalletId;

        public ViewHolder(View view) {
            super(view);

            rlAccount=view.findViewById(R.id.rlAccount);
            btnSelect=view.findViewById(R.id.btnSelect);

            llAccountED=view.findViewById(R.id.llAccountED);
            txtDelete=view.findViewById(R.id.txtDelete);
            txtEdit=view.findViewById(R.id.txtEdit);

            llBankAccount=view.findViewById(R.id.llBankAccount);
            txtAccountHolderName=view.findViewById(R.id.txtAccountHolderName);
            txtAccountNumber=view.findViewById(R.id.txtAccountNumber);
            txtIFSCCode=view.findViewById(R.id.txtIFSCCode);

            txtPaytmWalletId=view.findViewById(R.id.txtPaytmWalletId);

            // Visibility depends only on the adapter-wide mode, so it is set once when the holder
            // is built rather than on every bind.
            if (from.equals("list"))
            {
                btnSelect.setVisibility(View.GONE);
                llAccountED.setVisibility(View.VISIBLE);
            }
            else
            {
                llAccountED.setVisibility(View.GONE);
                btnSelect.setVisibility(View.VISIBLE);

            }

            // The account type is likewise shared by every row of one adapter, so this too is set
            // per holder.
            if (accounts_type.equals("0"))
            {
                txtPaytmWalletId.setVisibility(View.GONE);
                llBankAccount.setVisibility(View.VISIBLE);
            }
            else
            {
                llBankAccount.setVisibility(View.GONE);
                txtPaytmWalletId.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_my_accounts, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final MyAccountsModel accountsModel = (MyAccountsModel) accountsList.get(position);

        // Rows whose id equals accountid show the filled radio icon. A null or unmatched accountid
        // leaves every row showing the empty one.
        if (accountsModel.getId().equals(accountid))
        {
            viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_select_rb));
        }
        else
        {
            viewHolder.btnSelect.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_new_unselect_rb));
        }

        // Only the fields visible for this account type are filled.
        if (accounts_type.equals("0"))
        {
            viewHolder.txtAccountHolderName.setText("A/C Holder Name : "+accountsModel.getAcc_holder_name());
            viewHolder.txtAccountNumber.setText("A/C Number : "+accountsModel.getAcc_number());
            viewHolder.txtIFSCCode.setText("IFSC Code : "+accountsModel.getIfsc_code());
        }
        else
        {
            viewHolder.txtPaytmWalletId.setText("Wallet ID : "+accountsModel.getWalletid());
        }

        // Deletion goes to the activity with the account id and the position captured at bind
        // time; the adapter itself removes nothing from accountsList.
        viewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MyAccountsListActivity)context).deleteAccount(accountsModel.getId(),position);
            }
        });
        viewHolder.txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The row and the select button both pick the account only in "cart" mode. In any other
        // mode a tap does nothing.
        viewHolder.rlAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (from.equals("cart"))
                {
                    ((MyAccountsListActivity)context).cartAccount(position);
                }
            }
        });

        // Same action as tapping the row, so the button and the row stay consistent.
        viewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (from.equals("cart"))
                {
                    ((MyAccountsListActivity)context).cartAccount(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountsList.size();
    }

}
