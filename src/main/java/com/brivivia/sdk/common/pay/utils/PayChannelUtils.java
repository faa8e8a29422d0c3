/*
 * Each check reads the channel config at call time, so the answers change once the config reply
 * arrives. A channel is on only when its key holds 1.
 */
package com.brivivia.sdk.common.pay.utils;

import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.entity.ChlConfInfo;

/**
 * Which pay channels the SDK config turns on; without a config none is.
 */
public class PayChannelUtils {

    public static boolean isAlipayEnabled() {
        return isOn("alipay");
    }

    public static boolean isWechatEnabled() {
        return isOn("wechat");
    }

    public static boolean isGoldCoinEnabled() {
        return isOn("goldCoin");
    }

    public static boolean isPointsEnabled() {
        return isOn("points");
    }

    /**
     * The string is looked up as given among the payChannels keys, so a key spelled differently in
     * the reply reads as off.
     */
    private static boolean isOn(String channel) {
        ChlConfInfo config = SdkGlobalConfig.getInstance().getChannelConfig();
        return config != null && config.isPayChannelOn(channel);
    }
}
