/*
 * Parsed once from a JSON object with opt getters. A missing minPayAmount reads as 0, and missing
 * texts read as empty strings.
 */
package com.brivivia.sdk.common.entity;

import org.json.JSONObject;

/**
 * The subsidy offer of an order and the amount left to pay, in cents.
 */
public class SubsidyConfig {

    private final int minPayAmount;
    private final String note;
    private final String title;
    private final String desc;
    private final String tip;

    public SubsidyConfig(JSONObject json) {
        // An int of cents, so 1999 stands for 19.99 yuan. A decimal in the JSON is cut to a whole
        // cent by optInt.
        minPayAmount = json.optInt("minPayAmount");
        note = json.optString("note");
        title = json.optString("title");
        desc = json.optString("desc");
        tip = json.optString("tip");
    }

    public int getMinPayAmount() {
        return minPayAmount;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTip() {
        return tip;
    }
}
