/*
 * Both public methods build the same browser Intent and differ only in the type query value,
 * points or goldCoin. The signed-in user's token is appended as well.
 */
package com.brivivia.sdk.common.helper;

import android.content.Intent;
import android.net.Uri;

import com.brivivia.framework.utils.ContextUtil;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.user.UserSession;

/**
 * Opens the channel's recharge page from the SDK config in the browser.
 */
public class RechargeHelper {

    public static void openPointsRecharge() {
        open("points");
    }

    public static void openGoldCoinRecharge() {
        open("goldCoin");
    }

    private static void open(String type) {
        // Balance channels show only with a config, so it is there when a recharge is asked for.
        Uri uri = Uri.parse(SdkGlobalConfig.getInstance().getChannelConfig().getRechargeUrl()).buildUpon()
                .appendQueryParameter("type", type)
                .appendQueryParameter("token", UserSession.getToken())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The Intent is started from the kept context rather than an activity, which needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtil.getContext().startActivity(intent);
    }
}
