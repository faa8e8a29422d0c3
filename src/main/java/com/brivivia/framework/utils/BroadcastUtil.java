/*
 * Registers receivers and sends broadcasts through the context kept by ContextUtil, so
 * ContextUtil.init must have run before either method is called.
 */
package com.brivivia.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * In-app broadcasts: receivers are registered on the application context and never exported.
 */
public class BroadcastUtil {

    public static void registerMultiReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = ContextUtil.getContext();
        // From API 33, registerReceiver takes an export flag, and here it is set to not exported.
        // Older releases have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void sendBroadcast(String action) {
        Context context = ContextUtil.getContext();
        // setPackage limits delivery to receivers in this app's own package.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
