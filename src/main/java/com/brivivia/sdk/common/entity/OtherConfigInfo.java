/*
 * Read-only view of the config reply's other object. Every field is read once in the constructor
 * with opt getters, so a missing key yields 0, an empty string or false instead of an error. A
 * later config reply produces a new instance rather than changing this one.
 */
package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

public class OtherConfigInfo {

    private final int blackGoldLimit;
    private final int goldCoinLimit;
    private final int welfareLimit;
    private final int couponLimit;
    private final int subsidyPayFlag;
    private final int welfareFlag;
    private final String alipayTip;
    /**
     * Read by FeatureHelper.isSimpleMode. optBoolean also accepts the string "true" in any letter
     * case, so both forms turn the mode on.
     */
    private final boolean simpleMode;

    public OtherConfigInfo(JSONObject json) {
        blackGoldLimit = json.optInt("blackGoldLimit");
        goldCoinLimit = json.optInt("goldCoinLimit");
        welfareLimit = json.optInt("welfareLimit");
        couponLimit = json.optInt("couponLimit");
        subsidyPayFlag = json.optInt("subsidyPayFlag");
        welfareFlag = json.optInt("welfareFlag");
        alipayTip = json.optString("alipayTip");
        simpleMode = json.optBoolean("simpleMode");
    }

    public int getBlackGoldLimit() {
        return blackGoldLimit;
    }

    public int getGoldCoinLimit() {
        return goldCoinLimit;
    }

    public int getWelfareLimit() {
        return welfareLimit;
    }

    public int getCouponLimit() {
        return couponLimit;
    }

    public int getSubsidyPayFlag() {
        return subsidyPayFlag;
    }

    public int getWelfareFlag() {
        return welfareFlag;
    }

    public String getAlipayTip() {
        return alipayTip;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }
}
