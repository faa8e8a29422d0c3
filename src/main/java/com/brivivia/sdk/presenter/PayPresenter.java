/*
 * Runs the pay screen's two requests through ApiClient.call and maps each outcome onto PayView.
 * Each load first calls its loading method on the caller's thread, then exactly one of its failed
 * or success methods on the main thread. The failure message is not passed on to the view.
 */
package com.brivivia.sdk.presenter;

import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.data.remote.ApiClient;
import com.brivivia.sdk.data.remote.task.ConfigResponse;
import com.brivivia.sdk.data.remote.task.PayOrderResponse;

import org.json.JSONObject;

/**
 * Loads the pay screen's data from the backend; the view hears back on the main thread.
 */
public class PayPresenter {

    public interface PayView {
        void onInitLoading();

        void onInitFailed();

        void onInitSuccess(PayOrderResponse response);

        void onPayAmountLoading();

        void onPayAmountFailed();

        void onPayAmountLoaded(ConfigResponse response);
    }

    private final PayView view;

    public PayPresenter(PayView view) {
        this.view = view;
    }

    /**
     * Uses the credentials it is given. loadPayAmount instead reads the token from UserSession at
     * call time, so it sends whatever the session holds then.
     */
    public void loadInitData(String userName, String token, int money) {
        view.onInitLoading();
        ApiClient.call("/pay/init", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onInitSuccess(new PayOrderResponse(data));
            }

            @Override
            public void onFailure(String msg) {
                view.onInitFailed();
            }
        }, "userName", userName, "token", token, "money", money);
    }

    /**
     * coupon is the chosen coupon's id, "" for none; isUseSubsidy is 0 or 1.
     */
    public void loadPayAmount(int money, String coupon, int isUseSubsidy) {
        // Overlapping calls are neither cancelled nor ordered: if two amount loads run, their
        // answers reach the view in the order they finish.
        view.onPayAmountLoading();
        ApiClient.call("/pay/amount", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                view.onPayAmountLoaded(new ConfigResponse(data));
            }

            @Override
            public void onFailure(String msg) {
                view.onPayAmountFailed();
            }
        }, "token", UserSession.getToken(), "money", money, "coupon", coupon, "isUseSubsidy", isUseSubsidy);
    }
}
