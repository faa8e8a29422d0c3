/*
 * Builds on CommonDialog with no message: the caller's view fills contentLayout, and the single
 * button is the right one.
 */
package com.brivivia.sdk.ui.dialog;

import android.content.Context;
import android.view.View;

/**
 * A dialog with content of the caller's and one button.
 */
public class MessageDialog extends CommonDialog {

    public MessageDialog(Context context) {
        super(context, null);
    }

    public void setContent(View view) {
        // Removing first means setContent replaces earlier content instead of adding to it.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public void setButton(String text, View.OnClickListener listener) {
        setRightButton(text, listener);
    }
}
