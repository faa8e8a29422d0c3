/*
 * Saves and reads one int under "last_pay_type" in the private "btgo_sdk" preferences; before the
 * first save, a read gives 0.
 */
package com.brivivia.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivivia.framework.utils.ContextUtil;

/**
 * The last pay type used, kept across runs.
 */
public class PaySelectionStore {

    private static final PaySelectionStore INSTANCE = new PaySelectionStore();

    public static PaySelectionStore getInstance() {
        return INSTANCE;
    }

    public int getLastPayType() {
        return prefs().getInt("last_pay_type", 0);
    }

    public void setLastPayType(int payType) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next getLastPayType already sees the new value.
        prefs().edit().putInt("last_pay_type", payType).apply();
    }

    private SharedPreferences prefs() {
        return ContextUtil.getContext().getSharedPreferences("btgo_sdk", Context.MODE_PRIVATE);
    }
}
