/*
 * Lets a user ask for a password reset by mobile number. onCreate wires the views. The Verify
 * button accepts only a ten-character entry, then sendRequest posts it with status "forgot" to the
 * backend through VolleyApi. The reply's "result" field picks the outcome: "-1" shows a
 * not-registered snackbar, "1" swaps the input form for a message and a login button, and anything
 * else shows a generic error. The shared progress dialog is shown before the request and dismissed
 * on every reply path.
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
import androidx.appcompat.widget.AppCompatTextView;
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

public class ForgotActivity extends BaseActivity {
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    RelativeLayout rlRoot;
    AppCompatEditText etMobileNo;
    AppCompatButton btnVerify, btnLogin;
    /**
     * Holds the number read at click time; sendRequest reads this field rather than the edit text,
     * so it must be set before the request is sent.
     */
    String mobile;
    AppCompatTextView txtMessage;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        etMobileNo = findViewById(R.id.etMobileNo);
        txtMessage = findViewById(R.id.txtMessage);
        btnVerify = findViewById(R.id.btnVerify);
        btnLogin = findViewById(R.id.btnLogin);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HideKeyboard(ForgotActivity.this);

                mobile = etMobileNo.getText().toString();
                // Only the character count is checked here, so a nine-digit entry is rejected,
                // while any ten characters pass on to sendRequest.
                if (mobile.length() == 10) {
                    sendRequest();
                } else {
                    etMobileNo.setError("Enter 10 digit Mobile No.");
                    etMobileNo.requestFocus();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LoginActivity.class);
                // Finishing first drops this screen from the back stack, so Back from the login
                // screen does not return here; the login screen still launches.
                finish();
                startActivity(intent);
            }
        });
    }

    private void sendRequest() {
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", "forgot");
        params.put("mobile_no", mobile);
        VolleyApi volleyApi = new VolleyApi(context, "https://app-backend.example/apiuser7/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "result" is missing, which lands in the
                    // catch below with the generic message.
                    if(jsonObject.getString("result").equals("-1")){
                        displayMessage.displaySnackBarLong(rlRoot, "Mobile no. is not register.");
                    } else if(jsonObject.getString("result").equals("1")){
                        // On success the form is hidden and the confirmation text and login button
                        // are shown; nothing reverts this, so the user leaves by the login button
                        // or Back.
                        etMobileNo.setVisibility(View.GONE);
                        btnVerify.setVisibility(View.GONE);

                        txtMessage.setVisibility(View.VISIBLE);
                        btnLogin.setVisibility(View.VISIBLE);
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                    // Dismissed inside each path rather than after the catch, so the success
                    // branches and the JSONException path each dismiss exactly once.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String result) {
                // The listener's error text is shown to the user unchanged.
                displayMessage.displaySnackBarLong(rlRoot, result);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system Back button, and the event still passes
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
