/*
 * Shows the user's combined balance, win amount and commission, and below them the list of past
 * wins. onCreate calls updateBalance(true), whose successful response stores the amounts in
 * SessionManager, fills the three labels and then calls getWinsList once. The three refresh links
 * call updateBalance(false), which refreshes only the amounts. getWinsList turns each win from the
 * server into a WinsModel with its own list of WinAmountModel entries and shows them through
 * WinsAdapter.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.WinsAdapter;
import com.selvelio.kingbooki.model.WinAmountModel;
import com.selvelio.kingbooki.model.WinsModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWinsActivity extends BaseActivity {

    RecyclerView rvMyWins;
    RecyclerView.LayoutManager layoutManagerMyWins;
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    SessionManager sessionManager;

    /**
     * Raw lists: winList holds WinsModel items for the adapter, and winAmountList is rebuilt for
     * each win while the response is parsed.
     */
    ArrayList winList;
    ArrayList winAmountList;

    AppCompatTextView txtWalletBalance, txtWinAmount, txtCommission;
    /**
     * The "0" defaults stay in place until the first successful updateBalance response.
     */
    String wallet_balance = "0", commission = "0", win_amount = "0", total_wwc = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wins);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Wins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = MyWinsActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        txtWalletBalance = findViewById(R.id.txtWalletBalance);
        txtWinAmount = findViewById(R.id.txtWinAmount);
        txtCommission = findViewById(R.id.txtCommission);

        winList = new ArrayList();

        rvMyWins = findViewById(R.id.rvMyWins);
        rvMyWins.setNestedScrollingEnabled(false);
        layoutManagerMyWins = new LinearLayoutManager(context);
        rvMyWins.setLayoutManager(layoutManagerMyWins);

        updateBalance(true);

        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });
    }

    /**
     * is_data is true only in the call from onCreate, so the wins list is requested once, after
     * the first balance response; refresh taps pass false and update only the amounts.
     */
    private void updateBalance(final boolean is_data) {
        progressDialog.show();

        final HashMap<String, String> updateParams = new HashMap<>();
        final VolleyApi updateVolleyApi = new VolleyApi(
                context, "https://api-host.example/appuser7/updateAmounts/", updateParams, new VolleyResultListner() {
            @Override
            public void Success(String strResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (jsonObject.getString("result").equals("1")) {
                        wallet_balance = jsonObject.getString("wallet");
                        commission = jsonObject.getString("commission");
                        win_amount = jsonObject.getString("win_amount");
                        sessionManager.updateUserAmount(wallet_balance, commission, win_amount);
                        // The top label shows the sum of all three amounts parsed as doubles; for
                        // example wallet "100", win_amount "50.5" and commission "10" give
                        // "160.5", while the other two labels show the server strings unchanged.
                        total_wwc = String.valueOf(Double.parseDouble(wallet_balance) + Double.parseDouble(win_amount) + Double.parseDouble(commission));
                        txtWalletBalance.setText(total_wwc + " Points");
                        txtWinAmount.setText(win_amount + " Points");
                        txtCommission.setText(commission + " Points");

                        if (is_data) {
                            getWinsList();
                        }
                    } else {
                        // Any result other than "1" signs the user out through SessionManager.
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String strError) {
                displayMessage.displaySnackBarLong(rlRoot, strError);
                progressDialog.dismiss();
            }
        });
        updateVolleyApi.getResponse();
    }

    private void getWinsList() {
        progressDialog.show();
        final HashMap<String, String> params = new HashMap<>();
        final VolleyApi volleyApi = new VolleyApi(
                context, "https://api-host.example/appuser7/getWinList/", params, new VolleyResultListner() {
            @Override
            public void Success(String strResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);

                    JSONArray jsonArrayWins = jsonObject.getJSONArray("wins");
                    for (int i = 0; i < jsonArrayWins.length(); i++) {
                        JSONObject jsonObjectWin = jsonArrayWins.getJSONObject(i);
                        // Each win's "date" is parsed once and split into a dd-MM-yyyy date and a
                        // 12-hour time with AM or PM.
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Date inputDate = sdfinput.parse(jsonObjectWin.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        // Start and end times arrive as 24-hour HH:mm:ss and are shown in 12-hour
                        // form, so "18:05:00" becomes "06:05 PM".
                        SimpleDateFormat sdfinputSE = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputSE = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        String start_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectWin.getString("start_time")));
                        String end_time = sdfoutputSE.format(sdfinputSE.parse(jsonObjectWin.getString("end_time")));

                        // The four fields are parallel comma-separated lists with one item per
                        // bet; index j reads the same position in each, and the length of
                        // game_category sets the count.
                        String[] game_category = jsonObjectWin.getString("game_category").split(",");
                        String[] number = jsonObjectWin.getString("number").split(",");
                        String[] amount = jsonObjectWin.getString("amount").split(",");
                        String[] win_amount = jsonObjectWin.getString("win_amount").split(",");
                        // total_win adds up only the win amounts; for win_amount "90,180" it is
                        // 270.0, stored as the string "270.0".
                        double total_win = 0;
                        // A fresh list for each win keeps every WinsModel's entries separate from
                        // the next win's.
                        winAmountList = new ArrayList();
                        for (int j = 0; j < game_category.length; j++) {
                            WinAmountModel winAmountModel = new WinAmountModel(
                                    game_category[j], number[j], amount[j], win_amount[j]);
                            winAmountList.add(winAmountModel);

                            total_win += Double.parseDouble(win_amount[j]);
                        }
                        WinsModel winsModel = new WinsModel(
                                jsonObjectWin.getString("id"),
                                String.valueOf(total_win),
                                date,
                                time,
                                jsonObjectWin.getString("game_name"),
                                start_time,
                                end_time,
                                winAmountList
                        );
                        winList.add(winsModel);
                    }

                    // The adapter is only attached when at least one win was parsed; with no wins
                    // the list stays empty.
                    if (winList.size() > 0) {
                        WinsAdapter wa = new WinsAdapter(context);
                        wa.winList = winList;
                        rvMyWins.setAdapter(wa);
                    }
                } catch (Exception e) {
                    // Any failure, including a date that does not parse, lands here and skips
                    // attaching the adapter, so none of the parsed entries are shown.
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String strError) {
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), strError);
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
