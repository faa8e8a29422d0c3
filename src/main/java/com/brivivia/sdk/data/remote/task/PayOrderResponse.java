/*
 * Adds the /pay/init fields on top of the subsidy offer that ConfigResponse reads; all of them are
 * copied once, in the constructor.
 */
package com.brivivia.sdk.data.remote.task;

import org.json.JSONObject;

/**
 * Answer of the pay init request: the subsidy offer, coupons and the user's balances.
 */
public class PayOrderResponse extends ConfigResponse {

    private final int couponCount;
    private final boolean couponSupported;
    private final String couponUnsupportedText;
    private final JSONObject balance;

    public PayOrderResponse(JSONObject data) {
        super(data);
        // Absent fields take org.json's defaults: 0 coupons, coupon support false and an empty
        // text. Only balance can be null, and UserSession.updateBalance treats a null balance as
        // all zero.
        couponCount = data.optInt("couponCount");
        couponSupported = data.optBoolean("couponSupported");
        couponUnsupportedText = data.optString("couponUnsupportedText");
        balance = data.optJSONObject("balance");
    }

    public int getCouponCount() {
        return couponCount;
    }

    public boolean isCouponSupported() {
        return couponSupported;
    }

    public String getCouponUnsupportedText() {
        return couponUnsupportedText;
    }

    public JSONObject getBalance() {
        return balance;
    }
}
