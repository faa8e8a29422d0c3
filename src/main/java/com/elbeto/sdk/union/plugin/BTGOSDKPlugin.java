/*
 * Fits the channel SDK behind the union plugin interface. Activity lifecycle callbacks are passed
 * straight through, while login, payment, role reporting and exit are turned into channel calls.
 * Setup runs once, in the main process only. It reads appId, appKey and ignoreSwitch from the
 * getSDKParams JSON and the orientation from manifest meta-data. The channel's login and
 * account-switch results come back through mOnLoginListener. Their tokens are checked on worker
 * threads before the current user is set, and payment results flow back through mOnPayListener.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.SdkParams;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.util.Hashtable;

import org.json.JSONObject;

public class BTGOSDKPlugin extends AbsSDKPlugin {

    /**
     * Set only from the ignoreSwitch key during setup, so it stays false when the params are empty
     * or fail to parse. When true, a channel account switch becomes a union logout even if the
     * game listens for switches.
     */
    private boolean isIgnoreSwitch;

    public BTGOSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application app) {
        debug("onApplicationCreate");
        // Only the main process does channel setup; any other process of the app skips both the
        // lifecycle call and the parsing below.
        if (MainProcessUtil.isMainProcess(app)) {
            // Forwarded before the params are checked, so this still runs when getSDKParams is
            // empty and init is skipped.
            BTGoSDK.onApplicationCreate(app);
            String json = getSDKParams();
            // A null or empty parameter string returns here: BTGoSDK.init is never called and
            // isIgnoreSwitch keeps its default.
            if (TextUtils.isEmpty(json)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                // The opt getters give false, 0 and an empty string for missing keys, so absent
                // fields pass those defaults to the channel instead of throwing.
                isIgnoreSwitch = jsonObject.optBoolean("ignoreSwitch");
                int appId = jsonObject.optInt("appId");
                String appKey = jsonObject.optString("appKey");
                SdkParams sdkConfig = new SdkParams();
                sdkConfig.setAppId(appId);
                sdkConfig.setAppKey(appKey);
                // 设置横竖屏
                sdkConfig.setOrientation(getJzOrientation() == 0 ? 0 : 1);

                // 渠道SDK初始化
                BTGoSDK.init(app, sdkConfig);
            } catch (Exception e) {
                // Malformed JSON, or a failure inside setup, is only printed here and skips the
                // rest of the setup.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
        BTGoSDK.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        debug("onStart");
        BTGoSDK.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        debug("onRestart");
        BTGoSDK.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
        BTGoSDK.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
        BTGoSDK.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
        BTGoSDK.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
        BTGoSDK.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
        BTGoSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        debug("onNewIntent");
        BTGoSDK.onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {
        debug("onBackPressed");
        BTGoSDK.onBackPressed(activity);
    }

    // 渠道如果没有注销api，只能执行游戏重启
    @Override
    public void logout(Activity activity) {
        debug("logout->渠道SDK未提供对应api，即将重启");
        // When a launch intent exists, restartApp kills the process, so this call does not return
        // in that case.
        restartApp(activity);
    }

    @Override
    public void login(Activity activity) {
        debug("login");
        // The result comes back later on mOnLoginListener, and the game hears of it only after the
        // token is checked.
        BTGoSDK.login(activity, mOnLoginListener);
    }

    @Override
    public void pay(Activity activity, PayInfo payParams) {
        debug("pay");
        // Expected to be a JSON string with money, apporderid and ext. Missing keys become empty
        // strings through optString.
        String serverPayData = payParams.getServerPayData();
        // Null or empty data fails the order at once, without reaching the channel.
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null。");
            return;
        }
        try {
            JSONObject job = new JSONObject(serverPayData);
            String money = job.optString("money");
            String appOrderId = job.optString("apporderid");
            String ext = job.optString("ext");

            com.brivivia.sdk.api.PayInfo payInfo = new com.brivivia.sdk.api.PayInfo();
            debug("pay 金额->" + Math.round(Double.valueOf(money) * 100));
            // Amount goes to the channel as an int in cents, rounded to the nearest cent: "19.99"
            // becomes 1999. A missing or non-numeric "money" makes Double.valueOf throw, which ends
            // in notifyPayFailed below.
            payInfo.setMoney((int) Math.round(Double.valueOf(money) * 100));
            // Every order is sent as a single unit, and the whole amount goes in money.
            payInfo.setBuyNum(1);
            payInfo.setOrderId(appOrderId);
            // Null role and server fields become empty strings before they reach the channel.
            payInfo.setRoleId(payParams.getRoleId() != null ? payParams.getRoleId() : "");
            payInfo.setRoleName(payParams.getRoleName() != null ? payParams.getRoleName() : "");
            payInfo.setRoleLevel(payParams.getRoleLevel() != null ? payParams.getRoleLevel() : "");
            payInfo.setServerId(payParams.getServerId() != null ? payParams.getServerId() : "");
            payInfo.setServerName(payParams.getServerName() != null ? payParams.getServerName() : "");
            payInfo.setExt(ext);

            // The result comes back through mOnPayListener; anything thrown while building or
            // sending the order is caught below.
            BTGoSDK.pay(activity, payInfo, mOnPayListener);
        } catch (Exception e) {
            e.printStackTrace();
            debug("pay->catch->" + e.getMessage());
            // Falls back to a fixed failure text when the exception has no message, so the game
            // never gets an empty reason.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "支付失败。");
        }
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        debug("onReportRoleInfo");
        // A null role is dropped inside reportRoleInfo, so nothing reaches the channel then.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        debug("exit");
        // The role is converted only when one is given; otherwise the channel's exit gets null.
        BTGoSDK.exitSdk(activity, roleInfo != null ? createChannelRoleInfo(roleInfo) : null);
    }


    /**
     * 登录监听
     */
    private final OnLoginListener mOnLoginListener = new OnLoginListener() {
        // The channel gives only userId and token here. No user is set and the game is not told
        // until tokenCheck has checked them on a worker thread.
        @Override
        public void onLoginSuccess(String userId, String token) {
            debug("渠道SDK登录成功->userId:" + userId);
            tokenCheck(userId, token);
        }

        @Override
        public void onLogout() {
            // The current user is cleared first, so the game's logout handler runs with no user
            // recorded.
            if (isLogin()) {
                setCurrentUser(null);
            }
            // Falls back in order: first the game's logout listener, then a restart through the
            // current activity, and only a message when neither exists.
            if (getOnSdkLogoutListener() != null) {
                debug("渠道SDK事件回调（onLogout）->通知游戏登出");
                getOnSdkLogoutListener().onLogout(null);
            } else if (getCurrentActivity() != null) {
                debug("渠道SDK事件回调（onLogout），即将重启应用->getOnSdkLogoutListener() is null");
                restartApp(getCurrentActivity());
            } else {
                debug("渠道SDK事件回调（onLogout）->getOnSdkLogoutListener() is null");
                showMsg("渠道SDK事件回调（onLogout）->游戏未设置登出监听");
            }
        }

        @Override
        public void onSwitchAccount(final String userId, final String token) {
            debug("渠道SDK事件回调->onSwitchAccount->userId:" + userId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token is checked and the game switches in place only when a switch
                    // listener is set and isIgnoreSwitch is false. Every other case becomes a
                    // union logout on the UI thread.
                    if (getOnTrumpetSwitchListener() != null) {
                        if (isIgnoreSwitch) {
                            debug("配置了忽略切换账号，调用聚合logout");
                            JzUnionSDK.logout(getCurrentActivity());
                        } else {
                            debug("游戏设置了应用内切换小号监听，开始token验证");
                            tokenCheckAfterSwitch(userId, token);
                        }
                    } else {
                        debug("游戏未设置应用内切换小号监听，调用聚合logout");
                        JzUnionSDK.logout(getCurrentActivity());
                    }
                }
            });

        }
    };

    /**
     * 支付监听
     */
    private final OnPayListener mOnPayListener = new OnPayListener() {
        @Override
        public void onPaySuccess(String orderId) {
            // The channel order id is only logged, because notifyPaySuccess takes no payload.
            debug("渠道SDK支付成功->orderId:" + orderId);
            notifyPaySuccess();
        }

        @Override
        public void onPayFailed(String errorMsg) {
            debug("渠道SDK支付失败->errorMsg:" + errorMsg);
            notifyPayFailed(errorMsg);
        }

        @Override
        public void onPayCancel() {
            debug("渠道SDK支付取消");
            notifyPayCancel();
        }
    };

    private void tokenCheck(String uid, String token) {
        // Runs tokenVerify on a new thread with the userid and token keys. On success it records
        // the user, notifies the game and then shows the float view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("userid", uid);
                    params.put("token", token);
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid, params);
                    // A null response and any exception both give the same generic login failure;
                    // a rejected response passes on its own message.
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            UserInfo ui = createUsdkUserInfo(resp);
                            // setCurrentUser comes before notifyLoginSuccess, so the user is
                            // already recorded when the game hears of the login.
                            setCurrentUser(ui);
                            notifyLoginSuccess(ui);
                            // Posted from the worker thread to the UI thread, and reached only
                            // after a login that passed the check.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 渠道显示悬浮窗
                                    BTGoSDK.showFloatView(getCurrentActivity());
                                }
                            });
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * 切换账号后，验证token
     * @param uid 切换后的uid
     * @param token 切换后的token
     */
    private void tokenCheckAfterSwitch(String uid, String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike tokenCheck, these params use the key uid instead of userid.
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("token", token);
                    params.put("uid", uid);
                    final TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), uid, params);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            UserInfo ui = createUsdkUserInfo(resp);
                            setCurrentUser(ui);
                            debug("切换账号token验证成功->userId:" + ui.getUserId());
                            // 通知游戏切换小号
                            Bundle bundle = new Bundle();
                            bundle.putString("key_user_id", ui.getUserId());
                            bundle.putString("key_token", ui.getToken());
                            debug("通知cp触发游戏内切换小号");
                            // Success calls the game's listener directly on this worker thread.
                            // Each failure path instead posts a union logout to the UI thread.
                            getOnTrumpetSwitchListener().onTrumpetSwitch(bundle);
                        } else {
                            // A rejected response, a null response and an exception all end the
                            // same way: a union logout, with the reason only logged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    debug("切换账号token验证失败->" + resp.getRespMsg() + "->调用聚合logout");
                                    JzUnionSDK.logout(getCurrentActivity());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                debug("切换账号token验证失败->调用聚合logout");
                                JzUnionSDK.logout(getCurrentActivity());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debug("切换账号token验证失败->catch->" + e.getMessage() + "->调用聚合logout");
                            JzUnionSDK.logout(getCurrentActivity());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies the five role and server fields into the channel's RoleInfo and turns nulls into
     * empty strings. Both exit and reportRoleInfo use it, and each checks that the role is not
     * null first.
     */
    private com.brivivia.sdk.api.RoleInfo createChannelRoleInfo(RoleInfo roleInfo) {
        com.brivivia.sdk.api.RoleInfo result = new com.brivivia.sdk.api.RoleInfo();
        result.setRoleId(roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "");
        result.setRoleName(roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "");
        result.setRoleLevel(roleInfo.getRoleLevel() != null ? roleInfo.getRoleLevel() : "");
        result.setServerId(roleInfo.getServerId() != null ? roleInfo.getServerId() : "");
        result.setServerName(roleInfo.getServerName() != null ? roleInfo.getServerName() : "");
        return result;
    }

    /**
     * 上报角色信息
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo == null) {
            return;
        }
        BTGoSDK.reportRoleInfo(createChannelRoleInfo(roleInfo));
    }

    /**
     * 获取横竖屏
     */
    private int getJzOrientation() {
        // Reads the integer jz_orientation from the manifest meta-data. getInt returns 0 when the
        // key is absent; setup maps 0 to channel orientation 0 and any other value to 1.
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("jz_orientation");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, so the channel then gets orientation 1.
        return 1;
    }

    // 渠道没有注销接口时，只能重启游戏
    private void restartApp(Activity activity) {
        // getLaunchIntentForPackage already sets NEW_TASK, so adding CLEAR_TASK replaces the
        // current task with a fresh launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // Killing this process right after startActivity makes the relaunch begin in a new
            // process. With no launch intent, nothing is started or killed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
