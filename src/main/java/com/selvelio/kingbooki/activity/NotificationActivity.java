/*
 * Shows the user's notifications in a vertical list. onCreate sets up the toolbar, the progress
 * dialog and the views, then calls getNotifications, which sends an empty parameter map through
 * VolleyApi and handles the reply in a VolleyResultListner. On success each JSON entry becomes a
 * NotificationsModel in notificationsList, and that list is handed to the adapter; an empty result
 * reveals the empty-state layout instead. Failures appear as a long snackbar on rlRoot, and each
 * outcome dismisses the progress dialog opened before the request.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.NotificationsAdapter;
import com.selvelio.kingbooki.model.NotificationsModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    LinearLayout llEmptyNotifications;
    RecyclerView rvNotifications;
    /**
     * Raw ArrayList that getNotifications fills with NotificationsModel entries and then shares by
     * reference with the adapter.
     */
    ArrayList notificationsList;
    NotificationsAdapter notificationsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        //setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();

        //binding components
        rlRoot = findViewById(R.id.rlRoot);
        llEmptyNotifications = findViewById(R.id.llEmptyNotifications);
        rvNotifications = findViewById(R.id.rvNotifications);
        rvNotifications.setLayoutManager(new LinearLayoutManager(context));

        //setting properties
        notificationsList = new ArrayList();
        // The adapter is created here but attached to the RecyclerView only after at least one
        // notification has arrived.
        notificationsAdapter = new NotificationsAdapter(context);
        // Called last because the callbacks use the dialog, the views, the list and the adapter
        // set up above.
        getNotifications();
    }

    private void getNotifications() {
        // Shown before the request is made; the success, parse-failure and error paths each
        // dismiss it.
        progressDialog.show();

        // No parameters are sent, so the map stays empty.
        HashMap<String, String> params = new HashMap<>();

        new VolleyApi(context, "https://gameapi.example/user7/getNotifications/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply without a "notifications" array throws JSONException, which is
                    // handled by the catch below.
                    JSONArray jsonArrayData = jsonResponse.getJSONArray("notifications");

                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);

                        // Every field is read with getString, so an entry lacking any of these
                        // seven keys throws and stops the loop, and the adapter is then never
                        // attached.
                        NotificationsModel notificationsModel = new NotificationsModel(
                                jsonObjectData.getString("id"),
                                jsonObjectData.getString("title"),
                                jsonObjectData.getString("message"),
                                jsonObjectData.getString("image"),
                                jsonObjectData.getString("url"),
                                jsonObjectData.getString("menu"),
                                jsonObjectData.getString("date")
                        );

                        notificationsList.add(notificationsModel);
                    }

                    // With one or more entries the list goes to the adapter and the RecyclerView
                    // is made visible; a reply with "notifications": [] skips the loop and shows
                    // only the empty-state layout.
                    if (notificationsList.size() > 0) {
                        notificationsAdapter.notificationsList = notificationsList;
                        rvNotifications.setAdapter(notificationsAdapter);

                        rvNotifications.setVisibility(View.VISIBLE);
                    } else {
                        llEmptyNotifications.setVisibility(View.VISIBLE);
                    }

                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // The error text from the listener is shown unchanged.
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home and is treated like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Every item, including home, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
