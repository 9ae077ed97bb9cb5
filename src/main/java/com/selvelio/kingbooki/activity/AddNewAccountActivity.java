/*
 * Adds a payout account. The caller's "type" extra picks the form: "0" shows the bank fields
 * (holder name, account number, IFSC), and any other value shows a single wallet id field. The Add
 * button checks the visible form, then addAccount posts every field to the accounts action
 * endpoint. On a "1" result the screen closes with RESULT_OK and passes back any "accountid" extra
 * it was opened with; other outcomes keep the screen open and show a snackbar.
 */
package com.selvelio.kingbooki.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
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

public class AddNewAccountActivity extends BaseActivity {

    Context context;

    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;
    LinearLayout llBankAccount;
    AppCompatEditText etPaytmWalletId,etAccountHolderName,etAccountNumber,etIFSCCode;

    /**
     * All four inputs start empty and only the chosen form's fields are read from the UI, so the
     * request carries the other form's keys as empty strings.
     */
    String paytm_wallet_id = "";
    String account_holder_name = "";
    String account_number = "";
    String ifsc_code = "";
    /**
     * Optional id from the caller; it is not sent to the server, only echoed back in the result
     * Intent on success.
     */
    String accountid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_account);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = AddNewAccountActivity.this;
        sessionManager = new SessionManager(context);
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);

        if (getIntent().hasExtra("accountid"))
            accountid = getIntent().getStringExtra("accountid");

        etPaytmWalletId = findViewById(R.id.etPaytmWalletId);
        llBankAccount = findViewById(R.id.llBankAccount);
        etAccountHolderName = findViewById(R.id.etAccountHolderName);
        etAccountNumber = findViewById(R.id.etAccountNumber);
        etIFSCCode = findViewById(R.id.etIFSCCode);


        // Callers must pass the "type" extra, because it is read here, again on each click and in
        // addAccount; getStringExtra returns null when it is missing, so equals would throw.
        if (getIntent().getStringExtra("type").equals("0"))
            llBankAccount.setVisibility(View.VISIBLE);
        else
            etPaytmWalletId.setVisibility(View.VISIBLE);


        findViewById(R.id.btnAddAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bank checks run in the order name, account number, IFSC. The first field that
                // fails gets the error and focus, and no request is sent. Only emptiness is tested
                // for the first two fields.
                if (getIntent().getStringExtra("type").equals("0")){
                    account_holder_name = etAccountHolderName.getText().toString();
                    account_number = etAccountNumber.getText().toString();
                    ifsc_code = etIFSCCode.getText().toString();

                    if (!account_holder_name.isEmpty()){

                        if (!account_number.isEmpty()){

                            // Counts characters only, so any 11-character text passes, letters
                            // included; 10 or 12 characters show the error.
                            if (ifsc_code.length()==11)
                                addAccount();
                            else {
                                etIFSCCode.setError("Enter 11 Digit IFSC Code");
                                etIFSCCode.requestFocus();
                            }
                        }
                        else {
                            etAccountNumber.setError("Enter Account Number");
                            etAccountNumber.requestFocus();
                        }
                    }
                    else {
                        etAccountHolderName.setError("Enter Account Holder Name");
                        etAccountHolderName.requestFocus();
                    }
                }
                else {
                    paytm_wallet_id = etPaytmWalletId.getText().toString();
                    // Must be exactly 10 characters with no digit check, so "abcdefghij" passes
                    // and a 9-character entry shows the error.
                    if (paytm_wallet_id.length()==10)
                        addAccount();
                    else {
                        etPaytmWalletId.setError("Enter 10 digit wallet id");
                        etPaytmWalletId.requestFocus();
                    }
                }
            }
        });

    }

    private void addAccount() {
        // Stays up until Success or Error dismisses it.
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "add");
        // Re-read from the Intent rather than stored, so it matches the form chosen in onCreate.
        params.put("type", getIntent().getStringExtra("type"));
        params.put("acc_holder_name", account_holder_name);
        params.put("acc_number", account_number);
        params.put("ifsc_code", ifsc_code);
        params.put("walletid", paytm_wallet_id);

        VolleyApi placeRequest = new VolleyApi(context, "https://app.example/api/myAccountsAction/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only a "result" of "1" closes the screen; any other value leaves the form
                    // filled in for another try.
                    if (jsonResponse.getString("result").equals("1")){
                        Intent intent = new Intent();
                        // The result Intent carries accountid only when one was passed in;
                        // otherwise it holds no extras.
                        if (getIntent().hasExtra("accountid"))
                            intent.putExtra("accountid",accountid);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                    else{
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    }
                    // finish() does not end this method, so the dialog is still dismissed before
                    // the activity goes away.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // The listener's error text is shown as it is.
                displayMessage.displaySnackBarLong(rlRoot,error);
                progressDialog.dismiss();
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
