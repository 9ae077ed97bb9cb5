/*
 * Collects a mobile number and password, checks them locally, and posts them with the device's
 * ANDROID_ID as a "login" request. The click handler copies the field text into mobile and
 * password before calling loginUser, which reads those fields rather than taking arguments, so the
 * checks always run first. On result "1" the reply's user fields and the same device_id go into
 * SessionManager and the activity finishes. Every other outcome keeps the screen open with a
 * snackbar. The progress dialog shown before the request is dismissed on each reply path, since
 * the user cannot cancel it.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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

/**
 * Login with mobile number and password. On success the session is stored and the screen
 * finishes, so the screen below (Home) rebuilds its drawer in onRestart.
 */
public class LoginActivity extends BaseActivity {
    Context context;
    ProgressDialog progressDialog;
    DisplayMessage displayMessage;
    SessionManager sessionManager;

    RelativeLayout rlRoot;
    AppCompatEditText etMobileNo, etPassword;
    AppCompatButton btnLogin;
    AppCompatTextView txtForgotPassword;

    /**
     * mobile and password are set by the login click and read by loginUser. device_id is kept so
     * the value sent in the request is the same one saved to the session.
     */
    String mobile, password, device_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);
        etMobileNo = findViewById(R.id.etMobileNo);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every tap, before any check, whether or not the input
                // passes.
                new HideKeyboard(LoginActivity.this);

                mobile = etMobileNo.getText().toString();
                password = etPassword.getText().toString();
                // As in ForgotActivity only the length of the mobile number is checked.
                if (mobile.length() == 10) {
                    // Checked only after the mobile number passes, so one tap marks at most one
                    // field. For example, "12345" with an empty password marks only the mobile
                    // field.
                    if (!password.isEmpty()) {
                        loginUser();
                    } else {
                        etPassword.setError("Enter Password");
                        etPassword.requestFocus();
                    }
                } else {
                    etMobileNo.setError("Enter 10 digit Mobile No.");
                    etMobileNo.requestFocus();
                }
            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ForgotActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the request from the fields the click handler just set. The reply arrives later
     * through the listener, with the dialog still showing.
     */
    private void loginUser() {
        progressDialog.show();

        // Read at each login and sent as device_id. The same string is stored in the session on
        // success.
        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "login");
        params.put("mobile_no", mobile);
        params.put("password", password);
        params.put("device_id", device_id);

        // The action is carried by the status param next to the credentials. Success or Error on
        // this listener ends the request.
        VolleyApi volleyApi = new VolleyApi(context, "https://api.example/user7/registerUser/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if "result" is absent, which lands in the
                    // catch with the generic message.
                    String result = jsonObject.getString("result");
                    // "1" logs in, "-1" means the mobile no. or password is wrong; anything else
                    // shows the generic error.
                    if (result.equals("1")) {
                        // The arguments are evaluated before the call, so if any of the six fields
                        // is missing, getString throws first. Nothing is stored, and the catch
                        // shows "Something went wrong."
                        sessionManager.setUserDetails(jsonObject.getString("id"),
                                jsonObject.getString("name"),
                                jsonObject.getString("mobile"),
                                jsonObject.getString("email"),
                                jsonObject.getString("ownreferal"),
                                jsonObject.getString("usedreferal"),
                                device_id);
                        // No Intent is started here. Finishing alone returns to the screen that
                        // opened login.
                        finish();
                    } else if (result.equals("-1")) {
                        displayMessage.displaySnackBarLong(rlRoot, "Mobile no. or password is wrong.");
                    } else {
                        displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    }
                    // Reached on all three result branches, including after finish.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot, "Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // The error text from VolleyApi is shown as it comes.
                displayMessage.displaySnackBarLong(rlRoot, error);
                progressDialog.dismiss();
            }
        });
        volleyApi.getResponse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back. super is still called and its result returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
