package com.elbeto.sdk.union.api;

import android.app.Activity;
import android.os.Bundle;

import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

/**
 * Stand-in for the union SDK host that loads the plug-in: it keeps the game's listeners and the
 * loaded plug-in, nothing more. The game (the example, a test) sets the listeners.
 */
public class JzUnionSDK {

    public interface OnLoginListener {
        void onLoginSuccess(UserInfo user);

        void onLoginFailed(String msg);
    }

    public interface OnPayListener {
        void onPaySuccess();

        void onPayFailed(String msg);

        void onPayCancel();
    }

    public interface OnSdkLogoutListener {
        void onLogout(Bundle data);
    }

    public interface OnTrumpetSwitchListener {
        void onTrumpetSwitch(Bundle data);
    }

    public static OnLoginListener loginListener;
    public static OnPayListener payListener;
    public static OnSdkLogoutListener logoutListener;
    public static OnTrumpetSwitchListener trumpetSwitchListener;
    /**
     * The loaded plug-in; set when it is created.
     */
    public static AbsSDKPlugin plugin;

    public static void logout(Activity activity) {
        plugin.logout(activity);
    }
}
