/*
 * Built from the channel object of the config reply. Absent strings become empty through
 * optString, and an absent payChannels object becomes an empty one, so lookups never see null.
 */
package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

/**
 * The channel's part of the SDK config: logo, recharge page and the pay channels that are on.
 */
public class ChlConfInfo {

    private final String logoUrl;
    private final String rechargeUrl;
    private final JSONObject payChannels;

    public ChlConfInfo(JSONObject json) {
        logoUrl = json.optString("logoUrl");
        rechargeUrl = json.optString("rechargeUrl");
        payChannels = json.optJSONObject("payChannels") != null ? json.optJSONObject("payChannels") : new JSONObject();
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public boolean isPayChannelOn(String channel) {
        // A channel counts as on only for the value 1, and a missing key reads as 0. For example,
        // {"alipay":1,"wechat":0} turns on alipay alone.
        return payChannels.optInt(channel) == 1;
    }
}
