/*
 * Calls the plug-in's entry points the way the union host does. It checks what reaches the game
 * through TestHost's heard list, the static listeners on JzUnionSDK, SdkGlobalConfig, UserSession
 * and BackendServer's recorded reports. Channel params live in the app's manifest meta-data;
 * channelParams() edits them in place before onApplicationCreate runs again. The plug-in's login
 * listener is private and read by reflection, so tests can feed it forged tokens or switches
 * directly. Flows that end the app call addLauncher before each such step and are checked with
 * killed().
 */
package com.elbeto.sdk.union.plugin;

import static com.brivivia.sdk.TestHost.addLauncher;
import static com.brivivia.sdk.TestHost.await;
import static com.brivivia.sdk.TestHost.awaitHeard;
import static com.brivivia.sdk.TestHost.findText;
import static com.brivivia.sdk.TestHost.follow;
import static com.brivivia.sdk.TestHost.heard;
import static com.brivivia.sdk.TestHost.killed;
import static com.brivivia.sdk.TestHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.brivivia.sdk.TestHost;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.sdk.ui.dialog.CommonDialog;
import com.brivivia.stub.BackendServer;
import com.brivivia.stub.CashierActivity;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The plug-in's jobs, called as the union host calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BTGOSDKPluginTest {

    private Application app;
    private BTGOSDKPlugin plugin;
    /**
     * One-slot holder that the anonymous switch listener writes into; it stays null if no switch
     * is delivered.
     */
    private final Bundle[] switched = new Bundle[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        plugin = TestHost.newPlugin();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.settle();
    }

    /**
     * Builds the order the union host sends, with the money as a string inside the serverPayData
     * JSON and role R1. PayActivityTest uses it too, and the R1 here is what the backend records
     * for role reports.
     */
    public static PayInfo order(String money) {
        PayInfo order = new PayInfo();
        order.setServerPayData("{\"money\":\"" + money + "\",\"apporderid\":\"A100\",\"ext\":\"e\"}");
        order.setRoleId("R1");
        return order;
    }

    /**
     * Returns the live meta-data Bundle from Robolectric's package manager, so putString on it
     * changes what the next onApplicationCreate reads.
     */
    private Bundle channelParams() throws Exception {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /**
     * Reads the private mOnLoginListener by reflection; renaming that field breaks these tests at
     * run time, not at compile time.
     */
    private OnLoginListener channelLoginListener() throws Exception {
        Field field = BTGOSDKPlugin.class.getDeclaredField("mOnLoginListener");
        field.setAccessible(true);
        return (OnLoginListener) field.get(plugin);
    }

    /**
     * The switch listener is a static field, so the one set here stays in place for the later
     * steps of the same test.
     */
    private void listenForSwitch() {
        JzUnionSDK.trumpetSwitchListener = new JzUnionSDK.OnTrumpetSwitchListener() {
            @Override
            public void onTrumpetSwitch(Bundle data) {
                switched[0] = data;
            }
        };
    }

    /**
     * Shared condition for flows where the process ends after a backend call rather than at once.
     */
    private static final Callable<Boolean> KILLED = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return killed();
        }
    };

    /**
     * The manifest params give appId 10001 and orientation 0. The logo URL comes from the backend
     * config, which points it at its own /logo.png.
     */
    @Test
    public void startUpInitsChannelSdkWithHostParams() throws Exception {
        startGame(plugin, false);
        assertEquals(10001, SdkGlobalConfig.getInstance().getSdkParams().getAppId());
        assertEquals(0, SdkGlobalConfig.getInstance().getSdkParams().getOrientation());
        assertTrue(SdkGlobalConfig.getInstance().getChannelConfig().getLogoUrl().endsWith("/logo.png"));
    }

    /**
     * An empty or unparsable jz_channel_params leaves no SDK params. Valid params still leave none
     * when the only process listed for this pid has the :push suffix rather than the package name.
     */
    @Test
    public void startUpSkipsInitWithBadParamsOrOutsideMainProcess() throws Exception {
        for (String params : new String[] {"", "{not json"}) {
            channelParams().putString("jz_channel_params", params);
            plugin.onApplicationCreate(app);
            assertNull(SdkGlobalConfig.getInstance().getSdkParams());
        }
        channelParams().putString("jz_channel_params", "{\"appId\":10001}");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", Process.myPid(), null)));
        plugin.onApplicationCreate(app);
        assertNull(SdkGlobalConfig.getInstance().getSdkParams());
    }

    /**
     * Starting signed in makes the game hear login:<userId>, marks the plug-in logged in and adds
     * a float view showing 退出登录.
     */
    @Test
    public void loginSignsInChecksTokenAndShowsFloatView() throws Exception {
        Activity game = startGame(plugin, true);
        assertEquals("login:" + UserSession.getUserId(), awaitHeard("login:"));
        assertTrue(plugin.isLogin());
        assertTrue(findText(game.getWindow().getDecorView(), "退出登录").isShown());
    }

    /**
     * The backend never issued this token, so its verify step refuses with token校验失败. The game
     * hears that after loginFailed:, and the plug-in stays logged out.
     */
    @Test
    public void loginFailsWhenTokenCheckIsRefused() throws Exception {
        startGame(plugin, false);
        channelLoginListener().onLoginSuccess("10001", "forged");
        assertEquals("loginFailed:token校验失败", awaitHeard("loginFailed"));
        assertFalse(plugin.isLogin());
    }

    /**
     * 19.99 becomes 1999 in payInfo. sActive is true while the pay screen lives and false after a
     * paid result. The regex strips the login entry, so heard must then hold only paySuccess.
     */
    @Test
    public void payOpensPayScreenAndPaidOrderReachesGame() throws Exception {
        Activity game = startGame(plugin, true);
        plugin.pay(game, order("19.99"));
        final PayActivity pay = follow(game, PayActivity.class);
        assertEquals(1999, pay.payInfo.getMoney());
        assertTrue(PayActivity.sActive);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.scrollView.isShown();
            }
        });
        CashierActivity.answerPaid(true);
        pay.confirmButton.performClick();
        TestHost.handBack(pay, follow(pay, CashierActivity.class));
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        assertEquals("[paySuccess]", heard.toString().replaceAll("login:\\d+, ", ""));
        assertFalse(PayActivity.sActive);
    }

    /**
     * A second pay while the first screen is open fails at once; backing out of the open screen
     * then tells the game payCancel.
     */
    @Test
    public void payFailsForSecondOrderAndLeavingCancels() throws Exception {
        Activity game = startGame(plugin, true);
        plugin.pay(game, order("6"));
        PayActivity pay = follow(game, PayActivity.class);
        plugin.pay(game, order("6"));
        assertEquals("payFailed:支付界面已打开，请勿重复下单", awaitHeard("pay"));
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("payCancel", awaitHeard("payCancel"));
    }

    /**
     * Both orders fail: one has no pay data, the other has money that is not a number. Index 0
     * works because this start adds no login entry ahead of them, and no activity is started.
     */
    @Test
    public void payFailsWithoutUsablePayData() throws Exception {
        Activity game = startGame(plugin, false);
        plugin.pay(game, new PayInfo());
        plugin.pay(game, order("abc"));
        assertEquals("payFailed:server pay data is null。", heard.get(0));
        assertTrue(heard.get(1).startsWith("payFailed:"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * The null role adds no report. The backend list is static and outlives earlier tests, so the
     * count is taken first. The new report carries R1, an empty serverName and the signed-in
     * userId.
     */
    @Test
    public void roleReportReachesBackendAndNullRoleIsIgnored() throws Exception {
        startGame(plugin, true);
        final int before = BackendServer.roleReports.size();
        plugin.onReportRoleInfo(null);
        plugin.onReportRoleInfo(order("1"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.roleReports.size() > before;
            }
        });
        JSONObject report = BackendServer.roleReports.get(before);
        assertEquals("R1", report.getString("roleId"));
        assertEquals("", report.getString("serverName"));
        assertEquals(UserSession.getUserId(), report.getString("userId"));
    }

    /**
     * Nothing ends until the dialog's right button is pressed. With a role given, the kill is
     * awaited and exactly one role report is added.
     */
    @Test
    public void exitAsksThenReportsRoleWhenGivenAndEndsGame() throws Exception {
        Activity game = startGame(plugin, true);
        addLauncher();
        plugin.exit(game, null, null);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", dialog.messageText.getText().toString());
        assertFalse(killed());
        dialog.rightButton.performClick();
        assertTrue(killed() && game.isFinishing());

        addLauncher();
        int before = BackendServer.roleReports.size();
        plugin.exit(game, order("1"), null);
        ((CommonDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        await(KILLED);
        assertEquals(before + 1, BackendServer.roleReports.size());
    }

    /**
     * Logout starts a launch intent with FLAG_ACTIVITY_CLEAR_TASK and kills the process.
     */
    @Test
    public void logoutRestartsApp() throws Exception {
        Activity game = startGame(plugin, false);
        addLauncher();
        plugin.logout(game);
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(killed());
    }

    /**
     * Switching from the float view signs in a different account, because the backend makes a new
     * one when a switch is asked. The listener gets its user id and token, which match the session
     * afterwards.
     */
    @Test
    public void floatSwitchSignsInAnotherAccountAndTellsGame() throws Exception {
        Activity game = startGame(plugin, true);
        String first = UserSession.getUserId();
        listenForSwitch();
        findText(game.getWindow().getDecorView(), "切换账号").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return switched[0] != null;
            }
        });
        assertNotEquals(first, switched[0].getString("key_user_id"));
        assertEquals(UserSession.getUserId(), switched[0].getString("key_user_id"));
        assertEquals(UserSession.getToken(), switched[0].getString("key_token"));
    }

    /**
     * Three paths end in killing the app: no switch listener is set, a forged token is refused by
     * verify, and params with ignoreSwitch true keep even a valid switch from reaching the
     * listener.
     */
    @Test
    public void switchFallsBackToUnionLogoutWithoutListenerOrRefusedOrIgnored() throws Exception {
        Activity game = startGame(plugin, true);
        addLauncher();
        findText(game.getWindow().getDecorView(), "切换账号").performClick();
        await(KILLED);

        addLauncher();
        listenForSwitch();
        channelLoginListener().onSwitchAccount("10001", "forged");
        await(KILLED);

        addLauncher();
        channelParams().putString("jz_channel_params", "{\"appId\":10001,\"appKey\":\"btgo-demo-key\",\"ignoreSwitch\":true}");
        plugin.onApplicationCreate(app);
        channelLoginListener().onSwitchAccount(UserSession.getUserId(), UserSession.getToken());
        await(KILLED);
        assertNull(switched[0]);
    }

    /**
     * With a logout listener, the float logout clears the session, tells the game before the click
     * returns and removes the float view. Without one, the app is killed.
     */
    @Test
    public void floatLogoutClearsUserThenTellsGameOrRestarts() throws Exception {
        Activity game = startGame(plugin, true);
        final boolean[] loggedOut = new boolean[1];
        JzUnionSDK.logoutListener = new JzUnionSDK.OnSdkLogoutListener() {
            @Override
            public void onLogout(Bundle data) {
                loggedOut[0] = true;
            }
        };
        findText(game.getWindow().getDecorView(), "退出登录").performClick();
        assertTrue(loggedOut[0]);
        assertFalse(plugin.isLogin() || UserSession.isLogin());
        assertNull(findText(game.getWindow().getDecorView(), "切换账号"));

        JzUnionSDK.logoutListener = null;
        game = startGame(plugin, true);
        addLauncher();
        findText(game.getWindow().getDecorView(), "退出登录").performClick();
        assertTrue(killed());
    }

    /**
     * The float view, reached as the parent of the 切换账号 text, hides on pause. It shows on resume
     * only while a user is signed in, and onDestroy detaches it.
     */
    @Test
    public void floatViewFollowsGameActivity() throws Exception {
        Activity game = startGame(plugin, true);
        View floatView = (View) findText(game.getWindow().getDecorView(), "切换账号").getParent();
        plugin.onPause(game);
        assertEquals(View.GONE, floatView.getVisibility());
        plugin.onResume(game);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        plugin.onPause(game);
        UserSession.getInstance().clear();
        plugin.onResume(game);
        assertEquals(View.GONE, floatView.getVisibility());
        plugin.onDestroy(game);
        assertNull(floatView.getParent());
    }
}
