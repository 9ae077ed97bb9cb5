/*
 * Shows the past results for a single game that the launching intent selects. onCreate reads the
 * "gamename" extra into a header text view and then calls getGameResultList, which sends the
 * "gameid" extra as the only request parameter. Each entry in the "gameresults" array becomes a
 * RecordResultModel with its numbers, date and show flag, and a non-empty list is handed to a new
 * RecordResultAdapter. Parse errors are only logged; request errors show a snackbar.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.RecordResultAdapter;
import com.selvelio.kingbooki.model.RecordResultModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordResultActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    RecyclerView rvGameResults;
    RecyclerView.LayoutManager layoutManagerGameResults;
    /**
     * Raw list of RecordResultModel entries, filled only in the success callback.
     */
    ArrayList gameResultList;
    AppCompatTextView txtGameName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_result);

        //setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is fixed; the chosen game's name goes into txtGameName below.
        getSupportActionBar().setTitle("Old Records");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);

        //setting properties
        gameResultList = new ArrayList();
        rvGameResults = findViewById(R.id.rvGameResults);
        rvGameResults.setNestedScrollingEnabled(false);
        layoutManagerGameResults = new LinearLayoutManager(context);
        rvGameResults.setLayoutManager(layoutManagerGameResults);
        txtGameName = findViewById(R.id.txtGameName);
        // If the intent has no "gamename" extra, getStringExtra returns null and the TextView
        // shows empty text.
        txtGameName.setText(getIntent().getStringExtra("gamename"));

        getGameResultList();
    }

    private void getGameResultList() {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // The game id is read from the intent at call time; a missing extra puts null into the
        // map.
        params.put("gameid", getIntent().getStringExtra("gameid"));

        new VolleyApi(context, "https://gameapi.example/user7/getRecordResults/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The results arrive under "gameresults"; if that key is missing, the call
                    // throws and goes to the catch.
                    JSONArray jsonArrayGames = jsonResponse.getJSONArray("gameresults");

                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);

                        // All seven values are kept as strings; an entry missing any key throws
                        // and stops the parsing.
                        RecordResultModel recordResultModel = new RecordResultModel(jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("teenpatti_num"),
                                jsonObjectGames.getString("double_num"),
                                jsonObjectGames.getString("dhai_num"),
                                jsonObjectGames.getString("haru_num"),
                                jsonObjectGames.getString("result_date"),
                                jsonObjectGames.getString("show_result"));

                        gameResultList.add(recordResultModel);
                    }

                    // Zero results leave the list without an adapter, with no message shown.
                    if (gameResultList.size() > 0) {
                        RecordResultAdapter rra = new RecordResultAdapter(context);
                        rra.gameResultList = gameResultList;
                        rvGameResults.setAdapter(rra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The dialog is closed before the listener's error text is shown on the rlRoot
                // view.
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts as back; the call then falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
