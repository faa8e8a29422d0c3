/*
 * Lists the callbacks BTGoSDK makes on the game for sign-in, switch account and logout.
 */
package com.brivivia.sdk.api;

public interface OnLoginListener {

    void onLoginSuccess(String userId, String token);

    void onLogout();

    void onSwitchAccount(String userId, String token);
}
