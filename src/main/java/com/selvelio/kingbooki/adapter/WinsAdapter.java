/*
 * Lists the user's wins: each WinsModel row shows game name, time window, date, time and total
 * points, and holds a nested vertical list of that win's individual lines. The outer ViewHolder
 * gives each row its own RecyclerView with a LinearLayoutManager once, when the row is created.
 * Every bind then attaches a fresh WinAmountAdapter built on that WinsModel's winAmountList. The
 * inner adapter fills number, bid and win for each WinAmountModel and maps its category code to a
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
import com.selvelio.kingbooki.model.WinAmountModel;
import com.selvelio.kingbooki.model.WinsModel;

import java.util.ArrayList;

public class WinsAdapter extends RecyclerView.Adapter {
    /**
     * Holds WinsModel objects, which are cast on bind; callers fill the list and notify the
     * adapter.
     */
    public ArrayList winList = new ArrayList();
    private Context context;
    private LayoutInflater mInflaters;

    public WinsAdapter(Context context) {
        this.context = context;
        this.mInflaters = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = mInflaters.inflate(R.layout.custom_my_wins, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        WinsModel winsModel = (WinsModel) winList.get(position);
        viewHolder.txtGameName.setText(winsModel.getGame_name());
        // For example, start "10:00" and end "11:00" display as " (10:00-11:00) ".
        viewHolder.txtGameTime.setText(" (" + winsModel.getStart_time() + "-" + winsModel.getEnd_time() + ") ");
        viewHolder.txtBidDate.setText(winsModel.getDate());
        viewHolder.txtBidTime.setText(winsModel.getTime());
        // For example, a total of "250" displays as "250 Points".
        viewHolder.txtTotalAmountWin.setText(winsModel.getTotal_win() + " Points");
        // Building a new adapter on each bind means the nested list always shows the current row's
        // lines, even when a row view is bound again. The list is passed by reference.
        WinAmountAdapter winAmountAdapter = new WinAmountAdapter(context, winsModel.getWinAmountList());
        viewHolder.rvWinAmount.setAdapter(winAmountAdapter);
    }

    @Override
    public int getItemCount() {
        return winList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, the same as in the inner adapter, so a row is reused
        // only for the position it was built for.
        return position;
    }

    /**
     * Inner, non-static adapter for one win's lines. Its context and mInflaters fields shadow the
     * outer ones and hold the values passed to its constructor.
     */
    public class WinAmountAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater mInflaters;
        /**
         * This is the list from WinsModel.getWinAmountList. It must contain WinAmountModel
         * elements, because each one is cast on bind.
         */
        private ArrayList winAmountList;

        public WinAmountAdapter(Context context, ArrayList winAmountList) {
            this.context = context;
            this.mInflaters = LayoutInflater.from(context);
            this.winAmountList = winAmountList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = mInflaters.inflate(R.layout.custom_win_amount, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            WinAmountModel winAmountModel = (WinAmountModel) winAmountList.get(position);
            viewHolder.txtNumber.setText(winAmountModel.getNumber());
            viewHolder.txtBid.setText(winAmountModel.getAmount());
            viewHolder.txtWin.setText(winAmountModel.getWin_amount());
            // The category must not be null, because equals is called on it.
            String category = winAmountModel.getGame_category();

            // Codes "1" to "7" each pick one label and colour; for example, "3" shows "Open" in
            // blue. Any other code leaves the game-type text and colour as the layout or an
            // earlier bind of this view set them.
            if (category.equals("1")) {
                viewHolder.txtGameType.setText("Teen Patti");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.red));
            } else if (category.equals("2")) {
                viewHolder.txtGameType.setText("Double");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.green));
            } else if (category.equals("3")) {
                viewHolder.txtGameType.setText("Open");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.blue));
            } else if (category.equals("4")) {
                viewHolder.txtGameType.setText("Close");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.purple));
            } else if (category.equals("5")) {
                viewHolder.txtGameType.setText("SP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.orange));
            } else if (category.equals("6")) {
                viewHolder.txtGameType.setText("DP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.yellow));
            } else if (category.equals("7")) {
                viewHolder.txtGameType.setText("TP");
                viewHolder.txtGameType.setTextColor(context.getResources().getColor(R.color.pink));
            }
        }

        @Override
        public int getItemCount() {
            return winAmountList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView txtNumber, txtBid, txtGameType, txtWin;

            public ViewHolder(View view) {
                super(view);
                txtNumber = view.findViewById(R.id.txtNumber);
                txtBid = view.findViewById(R.id.txtBid);
                txtGameType = view.findViewById(R.id.txtGameType);
                txtWin = view.findViewById(R.id.txtWin);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView txtGameName,txtGameTime,txtBidDate,txtBidTime,txtTotalAmountWin;
        /**
         * Set up once per row in the constructor. The outer adapter's context is available here
         * because ViewHolder is an inner class.
         */
        RecyclerView.LayoutManager layoutManagerWinAmount;
        RecyclerView rvWinAmount;
        public ViewHolder(View view) {
            super(view);
            txtGameName = view.findViewById(R.id.txtGameName);
            txtGameTime = view.findViewById(R.id.txtGameTime);
            txtBidDate = view.findViewById(R.id.txtBidDate);
            txtBidTime = view.findViewById(R.id.txtBidTime);
            txtTotalAmountWin = view.findViewById(R.id.txtTotalAmountWin);
            rvWinAmount = view.findViewById(R.id.rvWinAmount);
            // The layout manager is attached once here, so onBindViewHolder only has to swap in a
            // new adapter.
            layoutManagerWinAmount = new LinearLayoutManager(context);
            rvWinAmount.setLayoutManager(layoutManagerWinAmount);
        }
    }
}
