/*
 * Shows the user's commission points and a list of commission entries. onCreate calls
 * updateBalance(true). Its reply stores the wallet, commission and win amounts in the session and
 * shows the commission, and only then does it chain getCommissionList, so the two requests run one
 * after the other. The Refresh text calls updateBalance(false), which updates the amounts but
 * leaves the list alone. getCommissionList sends the session's own referral code and turns each
 * entry into a CommissionModel, with the timestamp split into a date and a 12-hour time.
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
import com.selvelio.kingbooki.adapter.CommissionAdapter;
import com.selvelio.kingbooki.model.CommissionModel;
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

public class CommissionActivity extends BaseActivity {

    Context context;

    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;
    RecyclerView rvCommission;
    RecyclerView.LayoutManager layoutManagerCommission;
    AppCompatTextView txtCommission;

    /**
     * These stay "0" until the first successful balance reply replaces them.
     */
    String wallet_balance = "0",commission = "0",win_amount = "0";

    /**
     * A raw list that is shared with the adapter. It is only appended to and never cleared, and it
     * is filled by the single list request that starts from onCreate.
     */
    ArrayList commissionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Commission");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = CommissionActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        sessionManager = new SessionManager(context);

        txtCommission = findViewById(R.id.txtCommission);

        commissionList = new ArrayList<>();
        rvCommission = findViewById(R.id.rvCommission);
        rvCommission.setNestedScrollingEnabled(false);

        layoutManagerCommission = new LinearLayoutManager(context);
        rvCommission.setLayoutManager(layoutManagerCommission);

        // Passing true makes a successful balance reply go on to load the list; Refresh passes
        // false.
        updateBalance(true);

        findViewById(R.id.txtRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateBalance(false);
            }
        });

    }

    /**
     * is_data is final so that the anonymous listener can read it when the reply arrives.
     */
    private void updateBalance(final boolean is_data) {
        progressDialog.show();
        HashMap<String,String> params = new HashMap<>();

        VolleyApi placeRequest = new VolleyApi(context, "https://app.example/api/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Any result other than "1" logs the user out, whether this call came from
                    // onCreate or from Refresh.
                    if (jsonResponse.getString("result").equals("1")){

                        wallet_balance = jsonResponse.getString("wallet");
                        commission = jsonResponse.getString("commission");
                        win_amount = jsonResponse.getString("win_amount");

                        // All three amounts are saved to the session, but only the commission is
                        // shown on this screen.
                        sessionManager.updateUserAmount(wallet_balance,commission,win_amount);

                        // The server's string is shown as sent, so a commission of "25" appears as
                        // "25 Points".
                        txtCommission.setText(commission+" Points");

                        if (is_data)
                            getCommissionList();
                    }
                    else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    // The dialog was already dismissed at the top, so only the snackbar is left to
                    // show.
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot,error);
            }
        });

        placeRequest.getResponse();
    }


    private void getCommissionList() {
        progressDialog.show();

        HashMap<String,String> params = new HashMap<>();

        HashMap<String, String> userdetails = new SessionManager(context).getUserDetails();
        // Reads the user's "ownreferal" value from the session and sends it under the key
        // "usedreferal"; HashMap.get returns null if the value is absent.
        String usedreferal = userdetails.get("ownreferal");
        params.put("usedreferal",usedreferal);

        VolleyApi placeRequest = new VolleyApi(context, "https://app.example/api/getCommissionList/",params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    JSONArray jsonArrayStatement = jsonResponse.getJSONArray("commissions");
                    // Each entry needs "date", "id" and "commission" keys, because getString
                    // throws when a key is missing.
                    for (int i=0; i<jsonArrayStatement.length(); i++) {
                        JSONObject jsonObjectStatement = jsonArrayStatement.getJSONObject(i);

                        // The formatters are rebuilt for every entry, and Locale.ENGLISH keeps the
                        // AM/PM marker in English on any device language. The input is a 24-hour
                        // timestamp, so a time of 14:30:00 comes out as "02:30 PM", and the date
                        // part is reordered from year-month-day to day-month-year.
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                        // parse throws ParseException when the text does not match the pattern,
                        // and the catch below handles it because it catches Exception.
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);

                        CommissionModel commissionModel = new CommissionModel(jsonObjectStatement.getString("id"),
                                jsonObjectStatement.getString("commission"),
                                date, time);

                        commissionList.add(commissionModel);
                    }

                    // An empty reply leaves no adapter set. A bad date or missing field throws,
                    // which skips the remaining items and this step and shows an error.
                    if (commissionList.size()>0) {
                        CommissionAdapter ca = new CommissionAdapter(context);
                        // The adapter is given this same list object, not a copy of it.
                        ca.commissionList = commissionList;
                        rvCommission.setAdapter(ca);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }
                // Runs after success and after a caught exception, so the dialog closes in both
                // cases.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                // Looks up the root view again and uses a new DisplayMessage instead of the
                // fields, then shows the listener's error text.
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot),error);
            }
        });
        placeRequest.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
