/*
 * Holds one signed-in user and their four balances in a single shared instance that the static
 * getters read. update fills it from a sign-in answer, updateBalance refreshes only the balances,
 * and clear empties it. All three end by broadcasting USER_INFO_CHANGED, so screens know to read
 * the getters again.
 */
package com.brivivia.sdk.common.user;

import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.sdk.common.core.SDKActions;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The signed-in channel user. Balances are in yuan.
 */
public class UserSession {

    /**
     * Every static accessor reads this one object; getInstance is needed only to call update,
     * updateBalance or clear.
     */
    private static final UserSession INSTANCE = new UserSession();

    private String userId;
    private String userName;
    private String token;
    private double goldCoin;
    private double points;
    private double blackGold;
    private double welfare;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the user from a sign-in answer: userId, userName, token and balance.
     */
    public void update(JSONObject user) {
        // optString gives an empty string for a missing field, so after update the token is never
        // null and isLogin stays true until clear runs.
        userId = user.optString("userId");
        userName = user.optString("userName");
        token = user.optString("token");
        updateBalance(user.optJSONObject("balance"));
    }

    public void clear() {
        userId = null;
        userName = null;
        token = null;
        updateBalance(null);
    }

    /**
     * A null balance counts as all zero. Open screens are told through USER_INFO_CHANGED.
     */
    public void updateBalance(JSONObject balance) {
        // An empty object makes the four reads below fall back to 0, which is how clear zeroes the
        // balances.
        JSONObject b = balance != null ? balance : new JSONObject();
        goldCoin = b.optDouble("goldCoin", 0);
        points = b.optDouble("points", 0);
        blackGold = b.optDouble("blackGold", 0);
        welfare = b.optDouble("welfare", 0);
        BroadcastUtil.sendBroadcast(SDKActions.USER_INFO_CHANGED);
    }

    public static boolean isLogin() {
        return INSTANCE.token != null;
    }

    public static String getUserId() {
        return INSTANCE.userId;
    }

    public static String getUserName() {
        return INSTANCE.userName;
    }

    public static String getToken() {
        return INSTANCE.token;
    }

    public static double getGoldCoinBalance() {
        return INSTANCE.goldCoin;
    }

    public static double getPointsBalance() {
        return INSTANCE.points;
    }

    public static double getBlackGoldBalance() {
        return INSTANCE.blackGold;
    }

    public static double getWelfareBalance() {
        return INSTANCE.welfare;
    }

    public static String getGoldCoinBalanceText() {
        return format(INSTANCE.goldCoin);
    }

    public static String getPointsBalanceText() {
        return format(INSTANCE.points);
    }

    public static String getBlackGoldBalanceText() {
        return format(INSTANCE.blackGold);
    }

    public static String getWelfareBalanceText() {
        return format(INSTANCE.welfare);
    }

    /**
     * Locale.US keeps a dot as the decimal point whatever the device language, and two places are
     * always shown: 12.5 gives "12.50", 3 gives "3.00".
     */
    private static String format(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }
}
