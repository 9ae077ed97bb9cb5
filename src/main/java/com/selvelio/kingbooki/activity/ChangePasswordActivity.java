/*
 * Lets the user change their password. The Update button hides the keyboard and requires both
 * fields to be non-empty, then updatePassword posts them with status "password" to the profile
 * edit endpoint. The reply's "result" picks the snackbar message: "1" means success, "0" means a
 * wrong current password, and anything else gives a generic error. The screen stays open in every
 * case and the fields are not cleared.
 */
package com.selvelio.kingbooki.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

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

public class ChangePasswordActivity extends BaseActivity {

    Context context;

    ProgressDialog progressDialog;
    SessionManager sessionManager;
    DisplayMessage displayMessage;

    RelativeLayout rlRoot;
    AppCompatEditText etCurrentPassword,etNewPassword;

    /**
     * Filled by the click handler just before updatePassword reads them.
     */
    String currentpassword,newpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = ChangePasswordActivity.this;
        progressDialog = CustomProgressDialog.getProgressDialog(context);
        sessionManager = new SessionManager(context);
        displayMessage = new DisplayMessage();

        rlRoot = findViewById(R.id.rlRoot);

        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);


        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, before the checks, so the keyboard is hidden even when a
                // field error follows.
                new HideKeyboard(ChangePasswordActivity.this);
                currentpassword = etCurrentPassword.getText().toString();
                newpassword = etNewPassword.getText().toString();

                // The current password is checked before the new one. Only emptiness is tested, so
                // the new password may equal the current one and has no length rule.
                if (!currentpassword.isEmpty()){
                    if (!newpassword.isEmpty()){
                        updatePassword();
                    }
                    else {
                        etNewPassword.setError("Enter New Password");
                        etNewPassword.requestFocus();
                    }
                }
                else {
                    etCurrentPassword.setError("Enter Current Password");
                    etCurrentPassword.requestFocus();
                }
            }
        });

    }

    private void updatePassword() {
        // Shown before the request; each callback path dismisses it.
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "password");
        params.put("currentpassword", currentpassword);
        params.put("newpassword", newpassword);

        VolleyApi placeRequest = new VolleyApi(context, "https://app.example/api/editProfile/", params, new VolleyResultListner() {
            @Override
            public void Success(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String result = jsonResponse.getString("result");
                    // On success nothing else changes: the screen stays open and both fields keep
                    // their text.
                    if (result.equals("1")){

                        displayMessage.displaySnackBarLong(rlRoot,"Successfully Changed Password.");
                    }
                    else if (result.equals("0")){

                        displayMessage.displaySnackBarLong(rlRoot,"Wrong Current Password.");
                    }
                    else{
                        displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    displayMessage.displaySnackBarLong(rlRoot,"Something went wrong.");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void Error(String error) {
                // Network or server error text from the listener is shown unchanged.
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
