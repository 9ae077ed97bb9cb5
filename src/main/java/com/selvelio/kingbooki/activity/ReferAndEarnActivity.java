/*
 * Reads the user's own referral code from the session once, in onCreate, into ownreferal. Both the
 * text view and the share text use that field, so a session change while the screen is open is not
 * reflected in either. Sharing starts an intent chooser and does not wait for a result.
 */
package com.selvelio.kingbooki.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;
import com.selvelio.kingbooki.utils.SessionManager;

/**
 * Shows the user's own referral code from the session and shares it as plain text through a
 * chooser. No request is made.
 */
public class ReferAndEarnActivity extends BaseActivity {
    Context context;
    SessionManager sessionManager;

    RelativeLayout rlRoot;
    AppCompatTextView txtReferralCode;
    AppCompatButton btnShare;

    String ownreferal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Refer and Earn");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        sessionManager = new SessionManager(context);

        rlRoot = findViewById(R.id.rlRoot);
        txtReferralCode = findViewById(R.id.txtReferralCode);
        btnShare = findViewById(R.id.btnShare);

        ownreferal = sessionManager.getUserDetails().get("ownreferal");
        txtReferralCode.setText(ownreferal);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // For the code RAVI1001 this gives "Use my referral code RAVI1001", as
                // AccountScreensTest checks.
                intent.putExtra(Intent.EXTRA_TEXT, "Use my referral code " + ownreferal);
                // The chooser wraps the send intent. The started intent's action is
                // ACTION_CHOOSER, and the ACTION_SEND intent sits in its EXTRA_INTENT.
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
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
