/*
 * Shows a message to the user, either as a long-duration Snackbar attached to a given view or as a
 * long-duration Toast in a given context.
 */
package com.selvelio.kingbooki.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class DisplayMessage {

    public void displaySnackBarLong(View findViewByIdView, String msg) {
        Snackbar.make(findViewByIdView, msg, Snackbar.LENGTH_LONG).show();
    }

    public void displayToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
