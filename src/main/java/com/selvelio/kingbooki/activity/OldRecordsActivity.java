/*
 * Lists the games that have old records. onCreate prepares the toolbar, the progress dialog and a
 * vertical RecyclerView, then getGameList sends a request with no parameters. Each JSON entry in
 * the reply becomes a RecordGameModel, and if any arrived, a new RecordGameAdapter receives the
 * list and is attached. Parse failures are only logged, while request errors appear as a snackbar
 * on the layout's rlRoot view.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.RecordGameAdapter;
import com.selvelio.kingbooki.model.RecordGameModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldRecordsActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    RecyclerView rvGameList;
    RecyclerView.LayoutManager layoutManagerGameList;
    /**
     * Raw list of RecordGameModel entries, filled only by the success callback.
     */
    ArrayList gameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_records);

        //setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Old Records");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);

        //setting properties
        gameList = new ArrayList();
        rvGameList = findViewById(R.id.rvGameList);
        // With nested scrolling off, the RecyclerView does not pass nested scroll events to a
        // scrolling parent.
        rvGameList.setNestedScrollingEnabled(false);
        layoutManagerGameList = new LinearLayoutManager(context);
        rvGameList.setLayoutManager(layoutManagerGameList);

        // Called last so that the list and the RecyclerView exist before the response is handled.
        getGameList();
    }

    private void getGameList() {

        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();

        // The reply is expected as a JSON object holding a "games" array.
        new VolleyApi(context, "https://gameapi.example/user7/getRecordGames/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonArrayGames = jsonResponse.getJSONArray("games");

                    for (int i = 0; i < jsonArrayGames.length(); i++) {
                        JSONObject jsonObjectGames = jsonArrayGames.getJSONObject(i);

                        // Only id, game_id and game_name are read; if any key is missing,
                        // getString throws and the remaining entries are skipped.
                        RecordGameModel recordGameModel = new RecordGameModel(jsonObjectGames.getString("id"),
                                jsonObjectGames.getString("game_id"),
                                jsonObjectGames.getString("game_name"));

                        gameList.add(recordGameModel);
                    }

                    // When there are zero games no adapter is set, so the screen stays blank and
                    // no message is shown.
                    if (gameList.size() > 0) {
                        RecordGameAdapter rga = new RecordGameAdapter(context);
                        rga.gameList = gameList;
                        rvGameList.setAdapter(rga);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                // The root view is looked up at error time and the dialog is closed before the
                // snackbar is shown.
                progressDialog.dismiss();
                new DisplayMessage().displaySnackBarLong(findViewById(R.id.rlRoot), error);
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
