/*
 * Requests the notice board as soon as the screen is created, with no parameters, and puts the
 * reply's "notice" string into txtNotice. The progress dialog shown at the start is dismissed on
 * success, on a reply that is not JSON or lacks "notice", and on a network error. The last two
 * also show a snackbar. The notice is loaded once per creation of the screen, and nothing here
 * reloads it.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notice board once on open and shows its "notice" text.
 */
public class NoticeBoardActivity extends BaseActivity {
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    RelativeLayout rlRoot;
    AppCompatTextView txtNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notice Board");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        txtNotice = findViewById(R.id.txtNotice);

        // Runs only after the views are bound, because the reply writes into txtNotice and the
        // error paths into rlRoot.
        getNoticeBoard();
    }

    private void getNoticeBoard() {
        progressDialog.show();
        // An empty map: the request carries no user or session fields.
        HashMap<String, String> params = new HashMap<>();
        new VolleyApi(context, "https://gameapi.example/user7/getNoticeBoard/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "notice" is missing, getString throws before the text changes, so the old
                    // text stays and the catch shows the generic message.
                    txtNotice.setText(jsonObject.getString("notice"));
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back, and super still handles the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
