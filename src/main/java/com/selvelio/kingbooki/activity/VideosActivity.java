/*
 * Loads the list of videos once, when the screen is created. Each entry of the server's "videos"
 * array becomes a VideosModel holding an id, a title and a url. A non-empty result is shown
 * through a VideosAdapter on the RecyclerView. If the reply cannot be parsed, a generic snackbar
 * is shown; a request error shows the error text it carries. The progress dialog opens when the
 * request starts and is dismissed in both callbacks and in onDestroy.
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
import com.selvelio.kingbooki.adapter.VideosAdapter;
import com.selvelio.kingbooki.model.VideosModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;

    /**
     * Raw list of VideosModel objects. It is filled only by the success callback and is passed to
     * the adapter as the same object.
     */
    ArrayList videosList;

    RecyclerView rvVideos;
    RecyclerView.LayoutManager layoutManagerVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        videosList = new ArrayList();

        rvVideos = findViewById(R.id.rvVideos);
        rvVideos.setNestedScrollingEnabled(false);
        layoutManagerVideos = new LinearLayoutManager(context);
        rvVideos.setLayoutManager(layoutManagerVideos);

        getVideos();
    }

    private void getVideos() {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();

        // An empty parameter map is sent. The only input is the endpoint itself.
        VolleyApi api = new VolleyApi(context, "https://service.example/appuser/getVideoList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectVidoes = new JSONObject(response);
                    JSONArray jsonArrayVidoes = jsonObjectVidoes.getJSONArray("videos");
                    for (int i = 0; i < jsonArrayVidoes.length(); i++) {
                        // The loop variable reuses the outer JSONObject reference. The array was
                        // already read from it, so replacing that reference does not affect the
                        // iteration.
                        jsonObjectVidoes = jsonArrayVidoes.getJSONObject(i);
                        VideosModel videosModel = new VideosModel(jsonObjectVidoes.getString("id"),
                                jsonObjectVidoes.getString("title"),
                                jsonObjectVidoes.getString("url"));
                        videosList.add(videosModel);
                    }

                    // When the array is empty, no adapter is set, the list stays blank and no
                    // message is shown.
                    if (videosList.size() > 0) {
                        VideosAdapter va = new VideosAdapter(context);
                        va.videosList = videosList;
                        rvVideos.setAdapter(va);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing "videos" array or field lands here. Entries parsed before the
                    // failure stay in videosList, but the adapter is not attached.
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                }

                // Runs after both a successful parse and a caught exception, so the dialog closes
                // in either case.
                progressDialog.dismiss();
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        api.getResponse();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog goes with the screen, even while the list request is still out.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar returns through the normal back handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
