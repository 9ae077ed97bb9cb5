package com.selvelio.kingbooki.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of the given activity as soon as it is constructed. The object itself
 * is not used afterwards.
 */
public class HideKeyboard {

    public HideKeyboard(Activity activity) {
        // Called for its effect only. Constructing the object hides the keyboard at once.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view the decor view's window token is used instead.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        // Flags 0 sets no HIDE_ restriction, so the keyboard is hidden even if it was opened
        // explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
