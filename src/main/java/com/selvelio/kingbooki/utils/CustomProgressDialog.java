package com.selvelio.kingbooki.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the "Please wait..." dialog the screens show during a request. It cannot be cancelled by
 * the user, so each caller must dismiss it on every path.
 */
public class CustomProgressDialog {

    /**
     * A new dialog on each call. Each screen keeps its own and shows and dismisses it around its
     * requests.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
