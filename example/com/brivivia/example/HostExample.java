/*
 * Runs one guest sign-in and one payment through the plug-in inside a single Robolectric test,
 * pumping the main looper between steps because every answer arrives through callbacks. The
 * listeners set on JzUnionSDK either store what they receive or print it. The wait loops then poll
 * shared state: first the channel config, then loginAnswer, then the pay screen's visibility.
 * Order matters here: the server is started before the plug-in so the config request has somewhere
 * to go, and the config is awaited before login is asked for.
 */
package com.brivivia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.stub.BackendServer;
import com.brivivia.stub.CashierActivity;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.BTGOSDKPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the union host and the game, under Robolectric: starts the backend stand-in, loads the
 * plug-in, signs in, pays one order and prints each answer that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Volatile so that a write from whichever thread runs a login callback is seen by the polling
     * loop below. It stays null until one of the two callbacks fires.
     */
    private volatile String loginAnswer;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start(ApiClient.getServerUrl());
        JzUnionSDK.loginListener = new JzUnionSDK.OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo user) {
                loginAnswer = "login: signed in, user id " + user.getUserId();
            }

            @Override
            public void onLoginFailed(String msg) {
                loginAnswer = "login: failed, " + msg;
            }
        };
        JzUnionSDK.payListener = new JzUnionSDK.OnPayListener() {
            @Override
            public void onPaySuccess() {
                System.out.println("pay outcome: paid");
            }

            @Override
            public void onPayFailed(String msg) {
                System.out.println("pay outcome: failed, " + msg);
            }

            @Override
            public void onPayCancel() {
                System.out.println("pay outcome: cancelled by the player");
            }
        };

        BTGOSDKPlugin plugin = new BTGOSDKPlugin(app);
        plugin.onApplicationCreate(app);
        // There is no timeout, so this loop ends only once the config reply has been stored. Each
        // pass runs any work that was posted to the main thread.
        while (SdkGlobalConfig.getInstance().getChannelConfig() == null) {
            idle();
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(game);
        plugin.onResume(game);
        plugin.login(game);
        // Either callback ends the wait, whether the sign-in succeeded or failed.
        while (loginAnswer == null) {
            idle();
        }
        System.out.println(loginAnswer);

        PayInfo order = new PayInfo();
        order.setServerPayData("{\"money\":\"19.99\",\"apporderid\":\"DEMO-1\",\"ext\":\"demo\"}");
        order.setRoleId("R1");
        plugin.pay(game, order);
        // Robolectric records the started activity instead of launching it. The recorded intent is
        // therefore taken from the game's shadow and the pay screen is built from it by hand,
        // which keeps the payinfo extra.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The scroll view is polled until it shows, so its text fields can be read once the wait
        // ends.
        while (!pay.scrollView.isShown()) {
            idle();
        }
        System.out.println("pay screen: order " + pay.amountText.getText() + ", to pay " + pay.totalAmountText.getText()
                + ", " + pay.couponText.getText());

        pay.confirmButton.performClick();
        Intent toCashier = shadowOf(pay).getNextStartedActivity();
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, toCashier).setup().get();
        // Robolectric does not pass results between activities built by hand, so the cashier's
        // result code and intent are delivered to the pay screen here.
        shadowOf(pay).receiveResult(toCashier, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
        System.out.println("cashier: " + ShadowToast.getTextOfLatestToast());
        // Sends a back key to the pay screen as the last step. The test checks nothing after it.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Runs everything queued on the main looper, then sleeps briefly so that work on other threads
     * has time to post its results before the next pass.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
