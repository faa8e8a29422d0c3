/*
 * Holds one pay listener at a time, and each pay call replaces it. Both notifiers do nothing until
 * a listener is set.
 */
package com.brivivia.sdk.common.core;

import com.brivivia.sdk.api.OnPayListener;

/**
 * Carries the outcome of the open pay screen to the listener given to BTGoSDK.pay.
 */
public class SdkLifecycle {

    private static OnPayListener sPayListener;

    public static void setPayListener(OnPayListener listener) {
        sPayListener = listener;
    }

    /**
     * An exit from the pay screen reaches the game as a cancel.
     */
    public static void onPayExit() {
        if (sPayListener != null) {
            sPayListener.onPayCancel();
        }
    }

    public static void onPaySuccess(String orderId) {
        if (sPayListener != null) {
            sPayListener.onPaySuccess(orderId);
        }
    }
}
