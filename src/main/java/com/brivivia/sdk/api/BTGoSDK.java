/*
 * Static facade for the game. init stores the params and fetches the SDK config, and login asks
 * the backend to sign in the device's guest account; later calls reuse the stored session,
 * listener and config. The float view and the activity it sits on are kept in two static fields,
 * and the lifecycle hooks show, hide or remove the view only when called for that same activity.
 * pay hands its listener to SdkLifecycle before starting PayActivity, and exitSdk reports the role
 * before ending the process.
 */
package com.brivivia.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.ContextUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.core.SdkLifecycle;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.ui.activity.PayActivity;
import com.brivivia.sdk.ui.dialog.CommonDialog;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The BTGo channel SDK's entry: init, guest sign-in, the float view, pay, role report and exit.
 */
public class BTGoSDK {

    public static final String TAG = BTGoSDK.class.getSimpleName();

    /**
     * Set by login and reused by every later sign-in answer, by switch account and by logout from
     * the float view.
     */
    private static OnLoginListener sLoginListener;
    /**
     * The float view and the game activity it is shown on.
     */
    private static View sFloatView;
    private static Activity sFloatActivity;

    /**
     * Keeps the base context early, so helpers have one before onApplicationCreate or init
     * replaces it with the application.
     */
    public static void attachBaseContext(Context context) {
        ContextUtil.init(context);
    }

    public static void onApplicationCreate(Application app) {
        ContextUtil.init(app);
    }

    /**
     * Keeps the params and loads the SDK config for them from the backend.
     */
    public static void init(Application app, SdkParams params) {
        ContextUtil.init(app);
        SdkGlobalConfig.getInstance().setSdkParams(params);
        // The config arrives asynchronously, so until onSuccess runs SdkGlobalConfig holds the
        // params but no config parts, and every pay channel reads as off. A failure is only
        // logged, and nothing retries.
        ApiClient.call("/sdk/config", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                SdkGlobalConfig.getInstance().update(data);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.d(TAG, "init->config failed->" + msg);
            }
        }, "appId", params.getAppId(), "appKey", params.getAppKey());
    }

    public static void onCreate(Activity activity) {
        LogUtil.d(TAG, "onCreate->" + activity);
    }

    public static void onStart(Activity activity) {
        LogUtil.d(TAG, "onStart->" + activity);
    }

    public static void onRestart(Activity activity) {
        LogUtil.d(TAG, "onRestart->" + activity);
    }

    public static void onResume(Activity activity) {
        // The view returns only for the activity it was made on and only while a user is signed
        // in. sFloatView is non-null whenever sFloatActivity matches, because the two are set and
        // cleared together.
        if (sFloatActivity == activity && UserSession.isLogin()) {
            sFloatView.setVisibility(View.VISIBLE);
        }
    }

    public static void onPause(Activity activity) {
        // Hidden for its own activity whatever the session state, so it stays out of sight until
        // onResume.
        if (sFloatActivity == activity) {
            sFloatView.setVisibility(View.GONE);
        }
    }

    public static void onStop(Activity activity) {
        LogUtil.d(TAG, "onStop->" + activity);
    }

    public static void onDestroy(Activity activity) {
        // Only the float view's own activity drops it, which also clears the static references to
        // that activity.
        if (sFloatActivity == activity) {
            removeFloatView();
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult->" + requestCode + "," + resultCode);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.d(TAG, "onNewIntent->" + intent);
    }

    public static void onBackPressed(Activity activity) {
        LogUtil.d(TAG, "onBackPressed->" + activity);
    }

    /**
     * Signs in this device's guest account and calls onLoginSuccess on the main thread.
     */
    public static void login(Activity activity, OnLoginListener listener) {
        // Stored before the request, so the reply finds the listener in place.
        sLoginListener = listener;
        signIn(false);
    }

    /**
     * Both the first sign-in and switch account go through here. The switchAccount flag is sent to
     * the backend and also picks which listener method gets the new user id and token, after
     * UserSession has taken the reply.
     */
    private static void signIn(final boolean switchAccount) {
        // When init has not run there are no params, and appId is sent as 0.
        SdkParams params = SdkGlobalConfig.getInstance().getSdkParams();
        ApiClient.call("/user/login", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                UserSession.getInstance().update(data);
                if (switchAccount) {
                    sLoginListener.onSwitchAccount(UserSession.getUserId(), UserSession.getToken());
                } else {
                    sLoginListener.onLoginSuccess(UserSession.getUserId(), UserSession.getToken());
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed sign-in is only shown as a toast, and the listener hears nothing.
                ToastUtil.show("登录失败：" + msg);
            }
        }, "appId", params != null ? params.getAppId() : 0, "deviceId", getDeviceId(), "switchAccount", switchAccount);
    }

    /**
     * Gives one id per install: a random UUID is made on first use and saved in the private
     * btgo_sdk preferences, so later sign-ins send the same id until the app data is cleared.
     */
    private static String getDeviceId() {
        SharedPreferences prefs = ContextUtil.getContext().getSharedPreferences("btgo_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Shows "切换账号" and "退出登录" over the game activity while a user is signed in.
     */
    public static void showFloatView(Activity activity) {
        if (activity == null || !UserSession.isLogin()) {
            return;
        }
        // Any earlier float view is taken off first, so at most one exists at a time, even across
        // activities.
        removeFloatView();
        LinearLayout floatView = new LinearLayout(activity);
        floatView.setBackgroundColor(0xCC222222);
        floatView.addView(floatAction(activity, "切换账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(true);
            }
        }));
        floatView.addView(floatAction(activity, "退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the session and removes the view before telling the game.
                UserSession.getInstance().clear();
                removeFloatView();
                sLoginListener.onLogout();
            }
        }));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // Both are kept together so the lifecycle hooks can match the activity and reach the view.
        sFloatView = floatView;
        sFloatActivity = activity;
    }

    private static TextView floatAction(Activity activity, String text, View.OnClickListener listener) {
        TextView action = new TextView(activity);
        action.setText(text);
        action.setTextColor(0xFFFFFFFF);
        // setPadding takes pixels, not dp.
        action.setPadding(24, 16, 24, 16);
        action.setOnClickListener(listener);
        return action;
    }

    /**
     * When no view exists the layout is left alone, but both fields are still cleared.
     */
    private static void removeFloatView() {
        if (sFloatView != null) {
            ((ViewGroup) sFloatView.getParent()).removeView(sFloatView);
        }
        sFloatView = null;
        sFloatActivity = null;
    }

    /**
     * Opens the pay screen for the order; while one is open, a second order is refused.
     */
    public static void pay(Activity activity, PayInfo payInfo, OnPayListener listener) {
        if (PayActivity.sActive) {
            listener.onPayFailed("支付界面已打开，请勿重复下单");
            return;
        }
        // SdkLifecycle later reports the pay screen's outcome to this listener. The active flag is
        // raised here, before the screen starts, so a quick second call is already refused.
        SdkLifecycle.setPayListener(listener);
        PayActivity.sActive = true;
        // The order travels as a Parcelable extra under payinfo, so PayInfo's parcel order decides
        // what the pay screen reads back.
        activity.startActivity(new Intent(activity, PayActivity.class).putExtra("payinfo", payInfo));
    }

    public static void reportRoleInfo(RoleInfo roleInfo) {
        // Fire and forget: the report goes out with a null callback.
        reportRoleInfo(roleInfo, null);
    }

    private static void reportRoleInfo(RoleInfo roleInfo, ApiClient.Callback callback) {
        // Sent with the user id of the current UserSession.
        ApiClient.call("/role/report", callback, "userId", UserSession.getUserId(),
                "roleId", roleInfo.getRoleId(), "roleName", roleInfo.getRoleName(), "roleLevel", roleInfo.getRoleLevel(),
                "serverId", roleInfo.getServerId(), "serverName", roleInfo.getServerName());
    }

    /**
     * Asks before leaving; on confirm the role, when given, is reported, then the game ends.
     */
    public static void exitSdk(final Activity activity, final RoleInfo roleInfo) {
        CommonDialog dialog = new CommonDialog(activity, "确定要退出游戏吗？");
        dialog.setLeftButton("取消");
        dialog.setRightButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a role the game ends at once. With a role it ends after the report
                // answers, whether that report succeeded or failed.
                if (roleInfo == null) {
                    endGame(activity);
                    return;
                }
                reportRoleInfo(roleInfo, new ApiClient.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        endGame(activity);
                    }

                    @Override
                    public void onFailure(String msg) {
                        endGame(activity);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Finishes every activity in the task, then kills this process, so the game gets no further
     * SDK callback.
     */
    private static void endGame(Activity activity) {
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
