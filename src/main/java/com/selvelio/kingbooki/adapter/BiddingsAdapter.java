/*
 * Shows a list of past bids, one row per BiddingsModel, and each row holds its own nested list of
 * bid amounts. The owner fills the public biddingList and notifies the adapter. onBindViewHolder
 * casts each entry to BiddingsModel, so the list must hold only that type. Each row's nested
 * RecyclerView gets a vertical LinearLayoutManager once, when its holder is built, and a fresh
 * BidAmountAdapter on every bind; that adapter turns each BidAmountModel's category code into a
 * label and a colour.
 */
package com.selvelio.kingbooki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.model.BidAmountModel;
import com.selvelio.kingbooki.model.BiddingsModel;

import java.util.ArrayList;

public class BiddingsAdapter extends RecyclerView.Adapter {

    /**
     * Kept so the inner classes can build layout managers and read colour resources through it.
     */
    private Context context;
    /**
     * Filled from outside the adapter. Entries must be BiddingsModel because binding casts them,
     * and the list must stay non-null because getItemCount sizes from it.
     */
    public ArrayList biddingList=new ArrayList();
    private LayoutInflater mInflaters;

    public BiddingsAdapter(Context context) {
        this.context=context;
        mInflaters = LayoutInflater.from(context);
    }
    /**
     * Inner (non-static) so it can reach the outer context when it sets up the nested list.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView txtGameName,txtGameTime,txtBidDate,txtBidTime,txtBidBy,txtTotalAmountPaid,txtAvailableBalance;
        RecyclerView rvBidAmount;
        RecyclerView.LayoutManager layoutManagerBidAmount;

        public ViewHolder(View view) {
            super(view);

            txtGameName=view.findViewById(R.id.txtGameName);
            txtGameTime=view.findViewById(R.id.txtGameTime);
            txtBidDate=view.findViewById(R.id.txtBidDate);
            txtBidTime=view.findViewById(R.id.txtBidTime);
            txtBidBy=view.findViewById(R.id.txtBidBy);
            txtTotalAmountPaid=view.findViewById(R.id.txtTotalAmountPaid);
            txtAvailableBalance=view.findViewById(R.id.txtAvailableBalance);

            rvBidAmount=view.findViewById(R.id.rvBidAmount);

            // The layout manager is attached only once per holder, so a rebind only swaps the
            // nested adapter.
            layoutManagerBidAmount=new LinearLayoutManager(context);
            rvBidAmount.setLayoutManager(layoutManagerBidAmount);

        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflaters.inflate(R.layout.custom_my_biddings, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final BiddingsModel biddingsModel = (BiddingsModel) biddingList.get(position);

        // Start and end are joined with a hyphen; for example, start S and end E give the label "
        // (S-E) ".
        String GameTime=biddingsModel.getStart_time()+"-"+biddingsModel.getEnd_time();
        viewHolder.txtGameName.setText(biddingsModel.getGame_name());
        viewHolder.txtGameTime.setText(" ("+GameTime+") ");
        viewHolder.txtBidDate.setText(biddingsModel.getDate());
        viewHolder.txtBidTime.setText(biddingsModel.getTime());

        // The code "0" marks a bid placed by the user. Every other value, including an empty
        // string, reads as placed by the admin. A null code would throw here.
        if (biddingsModel.getBid_by().equals("0"))
        {
            viewHolder.txtBidBy.setText("Bid by You");
        }
        else
        {
            viewHolder.txtBidBy.setText("Bid by Admin");
        }

        // Amounts are shown as the model returns them, with " Points" appended and no number
        // formatting.
        viewHolder.txtTotalAmountPaid.setText(biddingsModel.getTotal_amount()+" Points");
        viewHolder.txtAvailableBalance.setText(biddingsModel.getAvailable_balance()+" Points");

        // A new inner adapter is built on each bind, so the nested list always shows the current
        // model's getBidAmountList.
        BidAmountAdapter baa = new BidAmountAdapter(context, biddingsModel.getBidAmountList());
        viewHolder.rvBidAmount.setAdapter(baa);

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for a row at the same index.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return biddingList.size();
    }


    /**
     * Non-static inner adapter for the amounts inside one bid row; it receives its list through
     * the constructor.
     */
    public class BidAmountAdapter extends RecyclerView.Adapter {

        private Context context;
        private ArrayList bidAmountList;
        private LayoutInflater mInflaters;

        /**
         * Keeps the list it is given, by reference. Entries must be BidAmountModel, since binding
         * casts them.
         */
        public BidAmountAdapter(Context context,ArrayList bidAmountList) {
            this.context=context;
            mInflaters = LayoutInflater.from(context);
            this.bidAmountList=bidAmountList;
        }
        class ViewHolder extends RecyclerView.ViewHolder{

            AppCompatTextView txtNumber,txtBid,txtGameType;

            public ViewHolder(View view) {
                super(view);

                txtNumber=view.findViewById(R.id.txtNumber);
                txtBid=view.findViewById(R.id.txtBid);
                txtGameType=view.findViewById(R.id.txtGameType);

            }
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflaters.inflate(R.layout.custom_bidding_amount, parent, false);
            return new ViewHolder(view);
        }
        /**
         * As in the outer adapter, each position is its own view type.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ViewHolder viewHolder = (ViewHolder) holder;
            final BidAmountModel bidAmountModel = (BidAmountModel) bidAmountList.get(position);

            viewHolder.txtNumber.setText(bidAmountModel.getNumber());
            viewHolder.txtBid.setText(bidAmountModel.getAmount());

            // The category code picks a label and a colour; for example, "2" shows "Double" in
            // green. Codes outside "1" to "7" set neither, so the view keeps its layout text or
            // whatever an earlier bind left on it.
            String gameType_id=bidAmountModel.getGame_category();
            if (gameType_id.equals("1"))
            {
                viewHolder.txtGameType.setText("Teen Patti");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.red));
            }
            else if (gameType_id.equals("2"))
            {
                viewHolder.txtGameType.setText("Double");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.green));
            }
            else if (gameType_id.equals("3"))
            {
                viewHolder.txtGameType.setText("Open");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.blue));
            }
            else if (gameType_id.equals("4"))
            {
                viewHolder.txtGameType.setText("Close");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.purple));
            }
            else if (gameType_id.equals("5"))
            {
                viewHolder.txtGameType.setText("SP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.orange));
            }
            else if (gameType_id.equals("6"))
            {
                viewHolder.txtGameType.setText("DP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.yellow));
            }
            else if (gameType_id.equals("7"))
            {
                viewHolder.txtGameType.setText("TP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.pink));
            }
        }
        @Override
        public int getItemCount() {
            return bidAmountList.size();
        }
    }
}
