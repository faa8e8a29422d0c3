/*
 * Drives the SDK from outside, as the host game would. newPlugin resets every shared singleton and
 * static listener so each test starts clean, and startGame runs the plug-in's lifecycle. The await
 * helpers run the main looper so that answers from background threads reach their callbacks.
 * follow and handBack carry an activity start and its result by hand, and heard records, in order,
 * what the game's listeners were told.
 */
package com.brivivia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.stub.BackendServer;
import com.brivivia.stub.CashierActivity;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.bridge.UserInfo;
import com.elbeto.sdk.union.plugin.BTGOSDKPlugin;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the game and the union host for the tests: the backend stand-in, the plug-in as the host
 * creates it, the game's listeners (what they hear goes to heard) and the hand-over of started
 * activities, which Robolectric does not launch.
 */
public final class TestHost {

    /**
     * Synchronized because listeners may be called from any thread; iterating it still needs a
     * lock on the list, which awaitHeard takes.
     */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    public static BTGOSDKPlugin newPlugin() throws Exception {
        // The backend listens at the same manifest URL that ApiClient calls, and it is started
        // before any SDK code can send a request.
        BackendServer.start(ApiClient.getServerUrl());
        heard.clear();
        // Static state survives between tests in one process, so each piece is reset here before
        // the plug-in is made.
        PayActivity.sActive = false;
        CashierActivity.answerPaid(false);
        UserSession.getInstance().clear();
        SdkGlobalConfig.getInstance().setSdkParams(null);
        SdkGlobalConfig.getInstance().update(new JSONObject());
        JzUnionSDK.logoutListener = null;
        JzUnionSDK.trumpetSwitchListener = null;
        JzUnionSDK.loginListener = new JzUnionSDK.OnLoginListener() {
            @Override
            public void onLoginSuccess(UserInfo user) {
                heard.add("login:" + user.getUserId());
            }

            @Override
            public void onLoginFailed(String msg) {
                heard.add("loginFailed:" + msg);
            }
        };
        JzUnionSDK.payListener = new JzUnionSDK.OnPayListener() {
            @Override
            public void onPaySuccess() {
                heard.add("paySuccess");
            }

            @Override
            public void onPayFailed(String msg) {
                heard.add("payFailed:" + msg);
            }

            @Override
            public void onPayCancel() {
                heard.add("payCancel");
            }
        };
        // The plug-in is only constructed here; startGame performs onApplicationCreate.
        return new BTGOSDKPlugin(RuntimeEnvironment.getApplication());
    }

    /**
     * A started plug-in with the SDK config loaded, a game activity and, when asked, a signed-in user.
     */
    public static Activity startGame(BTGOSDKPlugin plugin, boolean login) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        plugin.onApplicationCreate(app);
        // The config loads asynchronously after onApplicationCreate, so the game activity is not
        // created until it has arrived.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkGlobalConfig.getInstance().getChannelConfig() != null;
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in learns of the game activity's creation and resume only through these two
        // calls, made in that order.
        plugin.onCreate(game);
        plugin.onResume(game);
        if (login) {
            plugin.login(game);
            // Login counts as done once the listener has heard it and the switch-account text has
            // appeared in the game window.
            awaitHeard("login:");
            final Activity shown = game;
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return findText(shown.getWindow().getDecorView(), "切换账号") != null;
                }
            });
        }
        return game;
    }

    /**
     * The view under root that shows text, or null.
     */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth-first in child order for an exact text match; the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lets the package have a launch intent, so that a restart can be seen.
     */
    public static void addLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Game";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), info);
        // Clears earlier kills, so killed reports only a kill that happens after this point.
        ShadowProcess.clearKilledProcesses();
    }

    public static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /**
     * Waits for a line of heard that starts with prefix and returns the last such line.
     */
    public static String awaitHeard(final String prefix) throws Exception {
        final String[] found = new String[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (heard) {
                    // Every line is scanned and the last match is kept, so for a repeated event
                    // the newest line is returned.
                    for (String line : heard) {
                        if (line.startsWith(prefix)) {
                            found[0] = line;
                        }
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Runs the main looper until condition holds; background answers arrive meanwhile.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything queued on the main looper, including the callbacks ApiClient
            // and ImageLoader posted; the sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError once the condition has gone unmet for about 10
                // seconds.
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Lets answers still on their way arrive before the test's activities go.
     */
    public static void settle() throws Exception {
        // Thirty passes of idling plus a 10 ms sleep give answers at least 300 ms to arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds the activity that from started last, checking its type.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next started intent recorded on from; if nothing was started, intent is null
        // and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the very intent that started it lets handBack match the request later.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the result that started set back to from, as for startActivityForResult.
     */
    public static void handBack(Activity from, Activity started) {
        // receiveResult matches the started activity's intent against from's recorded starts to
        // find the request code, so started should come from follow. The result code and data are
        // whatever started set with setResult.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /**
     * The extras of a cashier answer, with a fixed message and the order id OUT1 so tests can
     * check them.
     */
    public static Intent result(int payResult, int payType) {
        return new Intent().putExtra("pay_result", payResult).putExtra("pay_msg", "msg")
                .putExtra("pay_outorderid", "OUT1").putExtra("pay_type", payType);
    }
}
