/*
 * Reads the order id and the payment page URL from the starting intent. It titles the toolbar with
 * the order id and loads the URL in a WebView with JavaScript enabled. This screen sends no result
 * back to its caller. It is left with Up or Back.
 */
package com.selvelio.kingbooki.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.selvelio.kingbooki.R;

/**
 * Shows the UPI gateway's payment page for one order, as started by WalletNewActivity with the
 * extras "upigatewayid" and "qr_link".
 */
public class UpigatewayActivity extends BaseActivity {
    Context context;

    RelativeLayout rlRoot;
    WebView webView;

    String upigatewayid, qr_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upigateway);

        // Both extras are read before the toolbar is set, since the title uses upigatewayid. A
        // missing extra gives null, and the title then reads "Order null".
        upigatewayid = getIntent().getStringExtra("upigatewayid");
        qr_link = getIntent().getStringExtra("qr_link");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order " + upigatewayid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        rlRoot = findViewById(R.id.rlRoot);
        webView = findViewById(R.id.webView);

        // The WebViewClient keeps the gateway's own links inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(qr_link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the page through Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
