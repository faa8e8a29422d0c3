/*
 * Inflates dialog_common and keeps its title, content area, message and two buttons in public
 * fields so subclasses can reach them. The title and button setters also make their view visible.
 * Every button goes through bindButton, which dismisses the dialog first and then runs the
 * caller's listener.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivivia.sdk.common.utils.ResIds;

/**
 * A message with up to two buttons; a button closes the dialog, then runs its listener.
 */
public class CommonDialog extends Dialog {

    public TextView titleText;
    public FrameLayout contentLayout;
    public TextView messageText;
    public Button leftButton;
    public Button rightButton;

    public CommonDialog(Context context, String message) {
        super(context);
        // Window features must be requested before content is set, otherwise Android throws, so
        // this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIds.layout.dialog_common);
        titleText = findViewById(ResIds.id.tv_dialog_title);
        contentLayout = findViewById(ResIds.id.layout_dialog_content);
        messageText = findViewById(ResIds.id.tv_dialog_message);
        leftButton = findViewById(ResIds.id.btn_dialog_left);
        rightButton = findViewById(ResIds.id.btn_dialog_right);
        // A null message, as MessageDialog passes, shows empty text.
        messageText.setText(message);
    }

    public void setDialogTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
    }

    public void setLeftButton(String text) {
        setLeftButton(text, null);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        bindButton(leftButton, text, listener);
    }

    public void setRightButton(String text) {
        setRightButton(text, null);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        bindButton(rightButton, text, listener);
    }

    /**
     * Binding the same button again replaces its earlier listener.
     */
    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog is dismissed before the listener runs, the listener can start
                // another screen or finish the activity without the dialog still open; a null
                // listener only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
