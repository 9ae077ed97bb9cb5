/*
 * Shows the rate table for each game. onCreate builds the toolbar, the progress dialog and a
 * vertical RecyclerView, then getRates requests the list with an empty parameter map. Each JSON
 * entry in the "rates" array becomes a RatesModel carrying the game name and five rate strings,
 * and a non-empty list is passed to a new RatesAdapter. Parse failures are logged silently;
 * request errors show the listener's message in a snackbar.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.RatesAdapter;
import com.selvelio.kingbooki.model.RatesModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatesActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    RelativeLayout rlRoot;
    RecyclerView rvRates;
    RecyclerView.LayoutManager layoutManagerRates;
    /**
     * Raw list of RatesModel entries, filled by the success callback and then handed to the
     * adapter.
     */
    ArrayList ratesList;
    DisplayMessage displayMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rates);

        //setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Rates");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //binding components
        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        //setting properties
        ratesList = new ArrayList();

        //setting recyclerview
        rvRates = findViewById(R.id.rvRates);
        // Nested scrolling is disabled, so the RecyclerView does not pass nested scroll events to
        // a scrolling parent.
        rvRates.setNestedScrollingEnabled(false);
        layoutManagerRates = new LinearLayoutManager(context);
        rvRates.setLayoutManager(layoutManagerRates);

        // Runs after the RecyclerView and its layout manager are set, since the callback attaches
        // an adapter to them.
        getRates();
    }

    private void getRates() {

        // Paired with the dismiss calls in both callbacks below.
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        new VolleyApi(context, "https://gameapi.example/user7/getRateList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Without a "rates" array this throws, and control goes to the catch with
                    // nothing added.
                    JSONArray jsonArrayRates = jsonResponse.getJSONArray("rates");

                    for (int i = 0; i < jsonArrayRates.length(); i++) {
                        JSONObject jsonObjectRates = jsonArrayRates.getJSONObject(i);

                        // The five rates stay as strings; on Android getString turns a numeric
                        // JSON value into text, so no arithmetic is done here.
                        RatesModel ratesModel = new RatesModel(jsonObjectRates.getString("id"),
                                jsonObjectRates.getString("game_name"),
                                jsonObjectRates.getString("singlepatti_rate"),
                                jsonObjectRates.getString("doublepatti_rate"),
                                jsonObjectRates.getString("teenpatti_rate"),
                                jsonObjectRates.getString("jodi_rate"),
                                jsonObjectRates.getString("single_rate"));

                        ratesList.add(ratesModel);
                    }

                    // An empty "rates" array leaves the RecyclerView with no adapter and shows no
                    // empty-state message.
                    if (ratesList.size() > 0) {
                        RatesAdapter ra = new RatesAdapter(context);
                        ra.ratesList = ratesList;
                        rvRates.setAdapter(ra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The dialog is closed first, then the error is shown on the view found by
                // R.id.rlRoot.
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item comes from the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
