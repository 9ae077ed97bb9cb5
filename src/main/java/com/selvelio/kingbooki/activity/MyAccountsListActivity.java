/*
 * Shows the user's saved accounts (holder name, number, IFSC code, wallet id) in a list and lets
 * the user reload them, delete one or pick one. onCreate chooses a mode from the launching intent:
 * with an "accountid" extra the list loads in "cart" mode, and without it in "list" mode. The same
 * choice is repeated whenever the add-account screen returns RESULT_OK. getAccounts fills the
 * shared accountsList and builds a fresh MyAccountsAdapter over it, and deleteAccount and
 * cartAccount then act on that same list by position. Each network call shows the progress dialog
 * first and dismisses it on success, on parse failure and on error.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.adapter.MyAccountsAdapter;
import com.selvelio.kingbooki.model.MyAccountsModel;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountsListActivity extends BaseActivity {

    RecyclerView rvAccounts;

    /**
     * Raw list of MyAccountsModel entries. The adapter is given this same object, so its positions
     * match the ones deleteAccount and cartAccount receive.
     */
    ArrayList accountsList;
    MyAccountsAdapter accountsAdapter;

    Context context;

    ProgressDialog progressDialog;

    SessionManager sessionManager;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    /**
     * Stays empty unless the intent carries "accountid"; it is passed to the adapter and forwarded
     * to the add-account screen.
     */
    String accountid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Accounts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        sessionManager = new SessionManager(context);
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();
        rlRoot = findViewById(R.id.rlRoot);

        rvAccounts = findViewById(R.id.rvAccounts);
        rvAccounts.setLayoutManager(new LinearLayoutManager(context));

        accountsList = new ArrayList<>();

        // The presence of the extra, not its value, selects "cart" mode.
        if (getIntent().hasExtra("accountid")) {
            accountid = getIntent().getStringExtra("accountid");
            getAccounts("cart");
        } else {
            getAccounts("list");
        }

        findViewById(R.id.txtAddNewAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddNewAccountActivity.class);
                if(getIntent().hasExtra("accountid")) {
                    intent.putExtra("accountid", accountid);
                }
                // The "type" extra is passed through unchanged; it is also sent to the server,
                // given to the adapter, and decides which result cartAccount returns.
                intent.putExtra("type",getIntent().getStringExtra("type"));
                // onActivityResult matches request code 100 to reload the list after an account is
                // added.
                startActivityForResult(intent, 100);
            }
        });

    }

    /**
     * Asks the server for the accounts of the current "type" and replaces the list's contents. The
     * from argument is only handed to the adapter.
     */
    private void getAccounts(String from) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "get");
        params.put("type", getIntent().getStringExtra("type"));
        new VolleyApi(context, "https://bidsapp.example/user7/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONArray jsonArrayAccount = new JSONObject(response).getJSONArray("accounts");
                    // Clearing before the refill stops a reload after adding an account from
                    // duplicating rows.
                    accountsList.clear();
                    for(int i = 0; i < jsonArrayAccount.length(); i++) {
                        JSONObject jsonObjectAccount = jsonArrayAccount.getJSONObject(i);

                        // Any missing field throws JSONException, which abandons the whole list
                        // and shows the generic snackbar.
                        MyAccountsModel accountsModel = new MyAccountsModel(jsonObjectAccount.getString("id"), jsonObjectAccount.getString("acc_holder_name"), jsonObjectAccount.getString("acc_number"), jsonObjectAccount.getString("ifsc_code"), jsonObjectAccount.getString("walletid"));
                        accountsList.add(accountsModel);
                    }

                    // A new adapter is built on every load, so it always carries the current mode,
                    // accountid and type.
                    accountsAdapter = new MyAccountsAdapter(context, from, accountid, getIntent().getStringExtra("type"));
                    accountsAdapter.accountsList = accountsList;
                    rvAccounts.setAdapter(accountsAdapter);
                    rvAccounts.setVisibility(View.VISIBLE);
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

    /**
     * Deletes one account on the server by id. position must be that account's index in
     * accountsList, so the local row can be removed without reloading.
     */
    public void deleteAccount(String accountid, final int position) {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "delete");
        params.put("id", accountid);

        new VolleyApi(context, "https://bidsapp.example/user7/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    // Only a result of "1" counts as success; any other value leaves the list
                    // untouched.
                    if(new JSONObject(response).getString("result").equals("1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Successfully Deleted Account");
                        accountsList.remove(position);
                        accountsAdapter.accountsList = accountsList;
                        // notifyItemRemoved updates just the one row; deleting position 2 of five
                        // shifts the last two rows up by one.
                        rvAccounts.getAdapter().notifyItemRemoved(position);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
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
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        }).getResponse();
    }

    /**
     * Returns the chosen account to the caller and closes the screen. Type "0" sends the id,
     * holder name, number and IFSC code. Any other type sends only the id and the wallet id, under
     * different keys.
     */
    public void cartAccount(int position) {
        MyAccountsModel accountModel = (MyAccountsModel) accountsList.get(position);

        if(getIntent().getStringExtra("type").equals("0")) {
            Intent intent = new Intent();
            intent.putExtra("acc_id", accountModel.getId());
            intent.putExtra("acc_holder_name", accountModel.getAcc_holder_name());
            intent.putExtra("acc_number", accountModel.getAcc_number());
            intent.putExtra("ifsc_code", accountModel.getIfsc_code());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("paytm_id", accountModel.getId());
            intent.putExtra("paytm_wallet_id", accountModel.getWalletid());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads in the same mode onCreate used, and only when the add screen reports success.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            if (getIntent().hasExtra("accountid")) {
                getAccounts("cart");
            } else {
                getAccounts("list");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
