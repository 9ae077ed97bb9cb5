/*
 * Checks the points and the UTR number typed on the form, then posts both to the UTR request
 * endpoint. The click handler copies the field text into amount and utr_number, which sendRequest
 * reads, so the checks always run before the request. On result "1" a long toast is shown,
 * HomeActivity is started and this screen finishes. Any other result, an unparseable reply or a
 * network error shows a snackbar and keeps the form. The progress dialog is dismissed on each of
 * these paths.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.utils.CustomProgressDialog;
import com.selvelio.kingbooki.utils.DisplayMessage;
import com.selvelio.kingbooki.utils.HideKeyboard;
import com.selvelio.kingbooki.utils.SessionManager;
import com.selvelio.kingbooki.utils.VolleyApi;
import com.selvelio.kingbooki.utils.VolleyResultListner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wallet top-up by UTR number: sends the points and the 12-digit UTR number of a payment already
 * made, then returns to Home as WalletNewActivity does after its request.
 */
public class WalletUtrNumberActivity extends BaseActivity {
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    RelativeLayout rlRoot;
    AppCompatEditText etAmount, etUtrNumber;
    AppCompatButton btnSendRequest;

    /**
     * Set by the click handler just before sendRequest, which takes no arguments.
     */
    String amount, utr_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_utr_number);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Points by UTR No.");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        etAmount = findViewById(R.id.etAmount);
        etUtrNumber = findViewById(R.id.etUtrNumber);
        btnSendRequest = findViewById(R.id.btnSendRequest);

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(WalletUtrNumberActivity.this);

                amount = etAmount.getText().toString();
                utr_number = etUtrNumber.getText().toString();
                // Points are only checked for being non-empty. This check comes before the UTR
                // check, so an empty points field is flagged first even when the UTR is also bad.
                if (!amount.isEmpty()) {
                    // matches needs the whole string to be exactly twelve digits. "123456789012"
                    // passes, while "12345678901" (eleven digits) or "12345678901a" fails.
                    if (utr_number.matches("[0-9]{12}")) {
                        sendRequest();
                    } else {
                        etUtrNumber.setError("Enter 12 digit UTR No.");
                        etUtrNumber.requestFocus();
                    }
                } else {
                    etAmount.setError("Enter points");
                    etAmount.requestFocus();
                }
            }
        });
    }

    private void sendRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Only the two form values are sent. No session or user field is added here.
        params.put("amount", amount);
        params.put("utr_number", utr_number);
        new VolleyApi(context, "https://api-host.example/user7/sendUtrRequest/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        // A toast is used here because the activity finishes right after, and a
                        // snackbar on rlRoot would go with it.
                        displayMessage.displayToastLong(context, "Request sent successfully.");
                        // A new HomeActivity is started rather than only finishing, so the screen
                        // shown next is a freshly created Home.
                        Intent intent = new Intent(context, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                    // Reached on both result branches, including after finish.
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
