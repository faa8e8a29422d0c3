package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brivivia.sdk.data.remote.ApiClient;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the union SDK's plug-in base: it reads the channel params (manifest meta-data
 * "jz_channel_params"), keeps the current activity and user, sends token checks to the backend
 * stand-in and tells the game through JzUnionSDK's listeners. Members the plug-in uses only.
 */
public abstract class AbsSDKPlugin {

    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String userId;
        private final String token;

        public TokenVerifyResponse(boolean success, String respMsg, String userId, String token) {
            this.success = success;
            this.respMsg = respMsg;
            this.userId = userId;
            this.token = token;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }

    private final Context context;
    private Activity currentActivity;
    private UserInfo currentUser;

    public AbsSDKPlugin(Context context) {
        this.context = context;
        JzUnionSDK.plugin = this;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (currentActivity == activity) {
                            currentActivity = null;
                        }
                    }
                });
    }

    public abstract void onApplicationCreate(Application app);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onBackPressed(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payParams);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void debug(String msg) {
        Log.d("JzUnionSDK", msg);
    }

    public String getSDKParams() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("jz_channel_params");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * Asks the backend whether the token belongs to uid; blocking, so called off the main thread.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String uid, Map<String, Object> params) {
        List<Object> body = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey());
            body.add(entry.getValue());
        }
        body.add("uid");
        body.add(uid);
        try {
            JSONObject data = ApiClient.post("/user/verify", body.toArray());
            return new TokenVerifyResponse(true, "", data.optString("userId"), data.optString("token"));
        } catch (Exception e) {
            return new TokenVerifyResponse(false, e.getMessage(), null, null);
        }
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.userId, resp.token);
    }

    public JzUnionSDK.OnSdkLogoutListener getOnSdkLogoutListener() {
        return JzUnionSDK.logoutListener;
    }

    public JzUnionSDK.OnTrumpetSwitchListener getOnTrumpetSwitchListener() {
        return JzUnionSDK.trumpetSwitchListener;
    }

    public void notifyLoginSuccess(UserInfo user) {
        if (JzUnionSDK.loginListener != null) {
            JzUnionSDK.loginListener.onLoginSuccess(user);
        }
    }

    public void notifyLoginFailed(String msg) {
        if (JzUnionSDK.loginListener != null) {
            JzUnionSDK.loginListener.onLoginFailed(msg);
        }
    }

    public void notifyPaySuccess() {
        if (JzUnionSDK.payListener != null) {
            JzUnionSDK.payListener.onPaySuccess();
        }
    }

    public void notifyPayFailed(String msg) {
        if (JzUnionSDK.payListener != null) {
            JzUnionSDK.payListener.onPayFailed(msg);
        }
    }

    public void notifyPayCancel() {
        if (JzUnionSDK.payListener != null) {
            JzUnionSDK.payListener.onPayCancel();
        }
    }
}
