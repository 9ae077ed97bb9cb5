/*
 * Shows the user's account statement. On creation it asks the server to update amounts, and only
 * if the reply's "result" is "1" does it fetch the statement list; any other result calls
 * logoutUser on the session. Each statement entry becomes a StatementModel, with its timestamp
 * split into a day-and-month label, a year and a 12-hour time. The filled list goes to a
 * StatementAdapter on the RecyclerView. Both requests share one progress dialog, which is shown
 * when a request starts and dismissed in its callbacks.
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
import com.selvelio.kingbooki.adapter.StatementAdapter;
import com.selvelio.kingbooki.model.StatementModel;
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

public class StatementActivity extends BaseActivity {

    Context context;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;

    /**
     * Raw list of StatementModel objects. Only the statement-list success callback fills it, and
     * the same list object is handed to the adapter.
     */
    ArrayList statementList;

    RecyclerView rvStatement;
    RecyclerView.LayoutManager layoutManagerStatement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Statement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        statementList = new ArrayList();

        rvStatement = findViewById(R.id.rvStatement);
        rvStatement.setNestedScrollingEnabled(false);
        layoutManagerStatement = new LinearLayoutManager(context);
        rvStatement.setLayoutManager(layoutManagerStatement);

        // Passing true makes a successful amounts update go on to load the statement list.
        updateBalance(true);
    }

    /**
     * Sends an empty parameter map to the update endpoint. is_data decides whether a "1" result is
     * followed by getStatementList. If "result" is missing or the body is not JSON, the exception
     * is only printed and nothing else happens, though the dialog is already gone.
     */
    private void updateBalance(final boolean is_data) {
        progressDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();

        VolleyApi api = new VolleyApi(context, "https://service.example/appuser/updateAmounts/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                // Closed first: a request started below shows the dialog again until it answers.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // The result is compared as a string, so a reply holding the number 1 still
                    // matches, because getString turns it into text.
                    if (result.equals("1")) {
                        if (is_data)
                            getStatementList();
                    } else {
                        sessionManager.logoutUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String error) {
                progressDialog.dismiss();
                displayMessage.displaySnackBarLong(rlRoot, error);
            }
        });
        api.getResponse();
    }

    /**
     * Fetches the "statements" array and turns each entry into a StatementModel. A missing field
     * or a badly formed date stops the loop at that entry. Entries added before it stay in the
     * list, but no adapter is attached, because the broad catch skips the adapter setup.
     */
    private void getStatementList() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        VolleyApi api = new VolleyApi(context, "https://service.example/appuser/getStatementList/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObjectStatement = new JSONObject(response);
                    JSONArray jsonArrayStatement = jsonObjectStatement.getJSONArray("statements");
                    for (int i = 0; i < jsonArrayStatement.length(); i++) {
                        jsonObjectStatement = jsonArrayStatement.getJSONObject(i);

                        // The server sends "yyyy-MM-dd HH:mm:ss". The date is reformatted as "dd
                        // MMM yyyy", and the time as "hh:mm a", so an hour of 14 becomes "02 ...
                        // PM". Locale.ENGLISH keeps the month names and the AM/PM markers the same
                        // on every device.
                        SimpleDateFormat sdfinput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputdate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        SimpleDateFormat sdfoutputtime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Date inputDate = sdfinput.parse(jsonObjectStatement.getString("date"));
                        String date = sdfoutputdate.format(inputDate);
                        String time = sdfoutputtime.format(inputDate);
                        // "dd MMM yyyy" always yields three space-separated parts. Parts 0 and 1
                        // form the day-and-month label, and part 2 is the year.
                        String date_array[] = date.split(" ");
                        String f_date = date_array[0] + " " + date_array[1];
                        String f_year = date_array[2];

                        StatementModel statementModel = new StatementModel(jsonObjectStatement.getString("id"),
                                jsonObjectStatement.getString("amount"),
                                jsonObjectStatement.getString("reason"),
                                jsonObjectStatement.getString("statement_status"),
                                jsonObjectStatement.getString("statement_reason"),
                                f_date,
                                f_year,
                                time,
                                jsonObjectStatement.getString("type"),
                                jsonObjectStatement.getString("payment_type"),
                                jsonObjectStatement.getString("acc_number"),
                                jsonObjectStatement.getString("walletid"));
                        statementList.add(statementModel);
                    }

                    // An empty "statements" array leaves the RecyclerView with no adapter, so
                    // nothing is drawn.
                    if (statementList.size() > 0) {
                        StatementAdapter sa = new StatementAdapter(context);
                        sa.statementList = statementList;
                        rvStatement.setAdapter(sa);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch, so the dialog closes after a successful parse and
                // after a parse failure alike.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
