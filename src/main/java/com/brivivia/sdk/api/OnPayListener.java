/*
 * Reports the outcome of one pay call, either through SdkLifecycle or directly when the pay call
 * is refused.
 */
package com.brivivia.sdk.api;

public interface OnPayListener {

    void onPaySuccess(String orderId);

    void onPayFailed(String errorMsg);

    void onPayCancel();
}
