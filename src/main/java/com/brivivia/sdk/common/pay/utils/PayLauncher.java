/*
 * Starts the cashier screen for one order, passing the pay type, scene and order as extras, and
 * reports only whether the start was accepted.
 */
package com.brivivia.sdk.common.pay.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.stub.CashierActivity;

/**
 * Hands an order to the cashier; its answer comes back to the activity as request 16.
 */
public class PayLauncher {

    public static boolean startPay(Activity activity, int payType, int payScene, PayInfo payInfo) {
        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_scene", payScene);
        intent.putExtra("payinfo", payInfo);
        try {
            // The cashier's answer arrives later through the caller's onActivityResult, so true
            // says nothing about whether payment happened.
            activity.startActivityForResult(intent, 16);
            return true;
        } catch (ActivityNotFoundException e) {
            // No activity resolves for the intent, so nothing is started and the caller gets
            // false.
            LogUtil.d("PayLauncher", "cashier missing->" + e.getMessage());
            return false;
        }
    }
}
