/*
 * Logs the action of each broadcast it receives, tagged with the concrete subclass's simple name.
 * A subclass that overrides onReceive keeps this log only by calling super.
 */
package com.brivivia.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivivia.framework.debug.LogUtil;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(getClass().getSimpleName(), "onReceive->" + intent.getAction());
    }
}
