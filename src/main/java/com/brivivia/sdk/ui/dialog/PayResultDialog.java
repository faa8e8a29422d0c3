/*
 * Builds a centered message from the result and the order id, and lets only its button close the
 * dialog.
 */
package com.brivivia.sdk.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brivivia.sdk.common.core.SdkLifecycle;
import com.brivivia.sdk.common.utils.ResIds;

/**
 * Shows a paid order; closing it tells the game and closes the pay screen.
 */
public class PayResultDialog extends MessageDialog {

    public PayResultDialog(final Activity activity, final String orderId, int payResult) {
        super(activity);
        setCancelable(false);
        TextView messageView = new TextView(activity);
        // Only payResult 1 picks the success text; any other value picks the not-completed text.
        messageView.setText((payResult == 1 ? "支付成功" : "支付未完成") + "\n订单号：" + orderId);
        messageView.setTextColor(activity.getResources().getColor(ResIds.color.text_dialog));
        messageView.setGravity(Gravity.CENTER);
        setContent(messageView);
        setButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs whatever payResult was, after bindButton has already dismissed the
                // dialog; the activity is finished next.
                SdkLifecycle.onPaySuccess(orderId);
                activity.finish();
            }
        });
    }
}
