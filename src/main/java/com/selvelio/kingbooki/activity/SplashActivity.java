package com.selvelio.kingbooki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selvelio.kingbooki.R;

/**
 * Launcher screen, also where logout restarts the app. After a short pause it opens HomeActivity,
 * which handles both the logged-in and the logged-out state, and finishes so Back does not return
 * here.
 */
public class SplashActivity extends BaseActivity {

    /**
     * The pause in milliseconds, 1.5 seconds, before Home opens.
     */
    int delayMillis = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A main-looper handler, so the start and finish() run on the UI thread once delayMillis
        // has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }
}
