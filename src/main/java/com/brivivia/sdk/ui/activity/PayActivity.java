/*
 * Shows a payment sheet for the PayInfo passed in the launching intent and lets the user pick one
 * channel, optionally a coupon and a subsidy offer, before handing the order to PayLauncher.
 * onCreate builds the views, reads global channel config, then initData restores the last pay type
 * and asks PayPresenter for init data. The presenter answers through the PayView callbacks here:
 * onInitSuccess fills balances, coupon and subsidy UI, and each amount request ends in
 * onPayAmountLoaded or onPayAmountFailed. Shared state is subsidyUsed, selectedCoupon,
 * minPayAmount, paying, and the coupon and subsidy fields on payInfo, all of which go out with
 * later requests. The click handlers and selectPayType keep at most one channel checkbox checked.
 */
package com.brivivia.sdk.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivivia.framework.base.BaseBroadcastReceiver;
import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.utils.BroadcastUtil;
import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.common.base.BaseSideActivity;
import com.brivivia.sdk.common.core.SDKActions;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.core.SdkLifecycle;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.entity.OtherConfigInfo;
import com.brivivia.sdk.common.entity.SubsidyConfig;
import com.brivivia.sdk.common.helper.FeatureHelper;
import com.brivivia.sdk.common.helper.RechargeHelper;
import com.brivivia.sdk.common.helper.ScrollHelper;
import com.brivivia.sdk.common.pay.utils.PayChannelUtils;
import com.brivivia.sdk.common.pay.utils.PayLauncher;
import com.brivivia.sdk.common.statistic.StatisticsReporter;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.common.utils.ImageLoader;
import com.brivivia.sdk.common.utils.PaySelectionStore;
import com.brivivia.sdk.common.utils.ResIds;
import com.brivivia.sdk.common.utils.UiUtils;
import com.brivivia.sdk.data.remote.task.ConfigResponse;
import com.brivivia.sdk.data.remote.task.PayOrderResponse;
import com.brivivia.sdk.presenter.PayPresenter;
import com.brivivia.sdk.ui.dialog.CommonDialog;
import com.brivivia.sdk.ui.dialog.MessageDialog;
import com.brivivia.sdk.ui.dialog.PayResultDialog;
import com.brivivia.sdk.ui.widget.button.SwitchButton;

/**
 * Implements PayView so presenter results arrive as the on...Loading, on...Loaded and on...Failed
 * callbacks below. A single click listener serves every tappable view, and onClick tells them
 * apart by comparing references.
 */
public class PayActivity extends BaseSideActivity<PayPresenter> implements PayPresenter.PayView, View.OnClickListener {

    public static final String TAG = PayActivity.class.getSimpleName();

    public ImageLoader imageLoader;
    public ScrollView scrollView;
    /**
     * Moves scrollView between the loading, error and content states as init requests start, fail
     * or succeed.
     */
    public ScrollHelper scrollHelper;

    public TextView titleText;
    public TextView accountNameText;
    public TextView userIdText;
    public TextView amountText;
    /**
     * Starts out as the order money set in initData. After each response, refreshPayAmount
     * replaces it with formatYuan(minPayAmount).
     */
    public TextView totalAmountText;
    public LinearLayout noteContainer;
    public TextView noteText;
    public TextView couponText;
    public ImageView couponArrow;
    /**
     * Of the six channel checkboxes, the alipay and wechat boxes lead to qrPayPanel and
     * confirmButton. The gold coin, points, black gold and welfare boxes lead to payButton.
     */
    public CheckBox alipayCheckBox;
    public CheckBox wechatCheckBox;
    public CheckBox goldCoinCheckBox;
    public Button payButton;
    /**
     * Filled with the gold coin balance by refreshBalances.
     */
    public TextView goldCoinBalanceText;
    public ImageView closeIcon;
    public ImageView channelLogo;

    public View alipayRow;
    public View wechatRow;
    public View goldCoinRow;
    public View pointsRow;  // 点券支付渠道行
    public View extraRow;

    public ImageView wechatIcon;
    public TextView wechatLabel;
    public ImageView alipayIcon;
    public TextView alipayLabel;
    public TextView alipayHintText;
    public TextView alipayPromoBadge;
    public LinearLayout moreOptionsRow;
    /**
     * Tapping moreOptionsRow reveals this panel and hides the row itself. Nothing here hides the
     * panel again.
     */
    public LinearLayout moreOptionsPanel;
    /**
     * Set only by restoreLastPayType, from the restored pay type.
     */
    public ImageView selectedMethodIcon;

    public TextView selectedMethodText;
    public TextView walletHintText;
    /**
     * Shows the black gold balance. It is written only while refreshBlackGoldRow finds a positive
     * balance.
     */
    public TextView walletBalanceText;
    public CheckBox blackGoldCheckBox;
    public LinearLayout blackGoldRow;
    public CheckBox pointsCheckBox;
    public TextView pointsBalanceText;
    public TextView welfareBalanceText;
    public LinearLayout qrPayPanel;
    public Button confirmButton;
    public Button secondaryButton;
    /**
     * Cleared in finish.
     */
    public static boolean sActive;

    // 优惠渠道
    public LinearLayout subsidyContainer;
    public TextView subsidyTitleText;
    public TextView subsidyDescText;
    public ImageView subsidyInfoIcon;
    /**
     * Its toggle listener is installed in showSubsidy, so toggles before the first successful init
     * response have no effect here.
     */
    public SwitchButton subsidySwitch;

    // 福利币支付渠道
    public LinearLayout welfareRow;
    public TextView welfareTitleText;
    public ImageView welfareIcon;
    /**
     * Filled with the welfare coin balance by refreshBalances.
     */
    public TextView welfareCoinBalanceText;
    public CheckBox welfareCheckBox;

    /**
     * Read from the "payinfo" extra in initData. Its coupon id and subsidy flag are changed in
     * place here and are sent with every amount request.
     */
    public PayInfo payInfo;
    /**
     * These four limits come from OtherConfigInfo in initConfig. A value of 0 makes
     * refreshCouponView clear any coupon once the matching channel is checked. couponMinLimit is
     * the one paired with the points checkbox. Without config they all stay 0.
     */
    public int blackGoldMinLimit;
    public int goldCoinMinLimit;
    public int welfareMinLimit;
    public int couponMinLimit;
    /**
     * Set from SubsidyConfig in both response callbacks. It is shown as the total and compared
     * with each balance before a balance payment. Until a response sets it, it stays 0, so any
     * non-negative balance passes those checks.
     */
    public int minPayAmount;
    /**
     * A non-empty value makes refreshPayAmount show it in the note area.
     */
    public String subsidyTip;
    public String welfareCoinName = "福利币";
    /**
     * Only the value 1 shows the welfare row. It also lets a welfare selection survive onClick and
     * restoreLastPayType.
     */
    public int welfareSupportedFlag = 0;

    public ProgressDialog loadingDialog;

    public boolean couponSupported;            // 是否支持代金券功能
    public String couponUnsupportedText;       // 不支持代金券功能时的提示文案

    public boolean hasCoupons;           // 是否有可用代金券
    public CouponInfo selectedCoupon;
    public int couponCount;   // 可用优惠券个数

    /**
     * Holds the return value of PayLauncher.startPay. It is cleared whenever onActivityResult sees
     * a non-OK result or a request-16 result that does not end in finish. While true, it blocks
     * both the close icon and the back key.
     */
    public boolean paying;
    /**
     * Either 0 or 1, and always mirrored into payInfo.setIsUseSubsidy so that the next amount
     * request carries it.
     */
    public int subsidyUsed = 0;   // 是否进行补贴
    /**
     * Holds the subsidy title set by showSubsidy. It prefixes the toasts that explain why balance
     * channels are blocked.
     */
    public String activityName;   // 活动名称
    /**
     * From the config's subsidy pay flag. While the subsidy is on, balance channels are allowed
     * only when this equals 1.
     */
    public int subsidyAllowed = 0;

    @Override
    public int getLayoutId() {
        return ResIds.layout.activity_pay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initConfig touches rows that initViews binds, and it sets
        // welfareSupportedFlag before restoreLastPayType reads it. initData runs last because it
        // may finish early and it starts the first request, whose callbacks use the loading
        // dialog.
        initViews();
        initLoadingDialog();
        initConfig();
        initData();
    }

    @Override
    public PayPresenter initPresenter() {
        return new PayPresenter(this);
    }

    @Override
    public boolean isDialogMode() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result below first passes through the base class.
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Any other result only ends the payment in flight; the coupon
        // and the subsidy state stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            paying = false;
            return;
        }

        // Request 16 carries a payment outcome in the pay_result, pay_msg, pay_outorderid and
        // pay_type extras.
        if (requestCode == 16) {
            // A missing extra yields -1, which matches no branch. That result still clears paying
            // and the coupon and reloads init data.
            int payResult = data.getIntExtra("pay_result", -1);
            String payMsg = data.getStringExtra("pay_msg");
            String outOrderId = data.getStringExtra("pay_outorderid");
            int payType = data.getIntExtra("pay_type", -1);
            // Result 1 opens PayResultDialog for the returned order id.
            if (payResult == 1) {
                new PayResultDialog(this, outOrderId, 1).show();
            } else if (payResult == 2) {
                // Result 2 is reported as a failure that the user did not cancel.
                reportPayResult(payType, false);
                // For these pay types the message is toasted and the activity closes at once. The
                // return skips the coupon reset and the reload below.
                if (payType == 90000
                        || payType == 90001
                        || payType == 501
                        || payType == 505
                        || payType == 504
                        || payType == 205
                        || payType == 201
                        || payType == 202) {
                    ToastUtil.show(payMsg);
                    finish();
                    return;
                }
                // For any other type, an empty message gives no toast.
                if (!TextUtils.isEmpty(payMsg)) {
                    showToast(payMsg);
                }
            } else if (payResult == 3) {
                // Result 3 is reported with isUserCancel true.
                showToast("已取消支付");
                reportPayResult(payType, true);
            } else if (payResult == 5) {
                // Result 5 opens a dialog whose only button finishes the activity.
                showDuplicateOrderDialog();
            }

            // The coupon choice is dropped from both the field and payInfo after any result that
            // reaches this point, so the next payment starts without a coupon.
            paying = false;
            if (selectedCoupon != null) {
                selectedCoupon = null;
                payInfo.setCoupon("");
            }
            // Results 2 and 4 also turn the subsidy off. Result 4 has no branch above, so it gets
            // only these resets and the reload. The switch is not touched here. showSubsidy turns
            // it off after the reload, because subsidyUsed is then 0.
            if (payResult == 2 || payResult == 4) {
                subsidyUsed = 0;
                payInfo.setIsUseSubsidy(subsidyUsed);
            }
            // Reloads balances, coupon count and subsidy config so the sheet matches the state
            // after the attempt.
            requestInitData();
        } else if (requestCode == 32) {
            // Request 32 is the coupon chooser started from onClick. A null "couponinfo" means no
            // coupon was chosen, and the coupon id is cleared.
            selectedCoupon = data.getParcelableExtra("couponinfo");
            if (selectedCoupon == null) {
                payInfo.setCoupon("");
            } else {
                payInfo.setCoupon(selectedCoupon.getId());
            }
            refreshCouponView();
            // The amount is queried again, because the chosen coupon changes what has to be paid.
            requestPayAmount();
        }
    }

    @Override
    public void onInitLoading() {
        scrollHelper.showLoading();
    }

    @Override
    public void onInitFailed() {
        // Puts the coupon area into its no-coupon state and shows the error view. The retry
        // callback runs the whole init request again.
        hasCoupons = false;
        couponText.setText(ResIds.string.coupon_none);
        couponText.setEnabled(false);
        couponArrow.setEnabled(false);
        couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
        updateCouponMargin(true);
        scrollHelper.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInitData();
            }
        });
    }

    @Override
    public void onPayAmountLoading() {
        // The isShowing check skips show when a dialog from an earlier amount request is still up.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onPayAmountFailed() {
        // The dialog cannot be cancelled by the user, so only this dismiss and the one in
        // onPayAmountLoaded close it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // With the subsidy on, a failed amount request turns the subsidy off and silently reloads
        // all init data instead of asking the user, so a further failure asks. Retry in the dialog
        // also reloads init data, not just the amount.
        if (subsidyUsed == 1) {
            // With the subsidy on, a failed amount request turns the subsidy off and silently
            // reloads all init data instead of asking. The "重试" button in the dialog also reloads
            // init data, not just the amount.
            subsidyUsed = 0;
            payInfo.setIsUseSubsidy(subsidyUsed);
            requestInitData();
        } else {
            CommonDialog dialog = new CommonDialog(this, "获取实付金额失败，是否重试？");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setLeftButton("算了");
            dialog.setRightButton("重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestInitData();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onPayAmountLoaded(ConfigResponse response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        SubsidyConfig subsidyConfig = response.getSubsidyConfig();
        // With no SubsidyConfig in the response, the earlier minPayAmount and subsidyTip stay and
        // are simply redrawn.
        if (subsidyConfig != null) {
            minPayAmount = subsidyConfig.getMinPayAmount();
            subsidyTip = subsidyConfig.getNote();
        }

        refreshPayAmount();
    }

    @Override
    public void onInitSuccess(PayOrderResponse response) {
        SubsidyConfig subsidyConfig = response.getSubsidyConfig();
        if (subsidyConfig != null) {
            minPayAmount = subsidyConfig.getMinPayAmount();
            subsidyTip = subsidyConfig.getNote();
        }
        // 可用代金券数量
        couponCount = response.getCouponCount();
        couponSupported = response.isCouponSupported();
        // Falls back to a fixed message when the server sends no unsupported-coupon text.
        couponUnsupportedText = TextUtils.isEmpty(response.getCouponUnsupportedText()) ? "不支持代金券支付" : response.getCouponUnsupportedText();
        // The balance goes into UserSession first, because refreshBalances reads it from there.
        UserSession.getInstance().updateBalance(response.getBalance());
        refreshBalances();
        // Derived from the same count as couponCount: for example, a count of 2 gives hasCoupons
        // true, and 0 keeps the coupon text disabled.
        hasCoupons = response.getCouponCount() > 0;
        // Redraws the note and balance rows before refreshCouponView, which may clear a coupon and
        // request the amount again.
        refreshPayAmount();
        refreshCouponView();
        // Runs after the coupon view is drawn. When the subsidy was already on, showSubsidy
        // re-applies it and can move the selection off a balance channel.
        showSubsidy(subsidyConfig);
        scrollHelper.showContent();
    }

    public final void initViews() {
        imageLoader = new ImageLoader();
        scrollView = findViewById(ResIds.id.scroll_view);
        scrollHelper = new ScrollHelper(scrollView);
        titleText = findViewById(ResIds.id.tv_title);
        titleText.setText(UiUtils.formatText(getString(ResIds.string.gold_coin_name)));
        accountNameText = findViewById(ResIds.id.tv_account_name);
        userIdText = findViewById(ResIds.id.tv_user_id);
        amountText = findViewById(ResIds.id.tv_amount);
        totalAmountText = findViewById(ResIds.id.tv_total_amount);
        noteContainer = findViewById(ResIds.id.layout_note);
        noteText = findViewById(ResIds.id.tv_note);
        couponText = findViewById(ResIds.id.tv_coupon);
        couponArrow = findViewById(ResIds.id.iv_coupon_arrow);
        alipayCheckBox = findViewById(ResIds.id.cb_alipay);
        wechatCheckBox = findViewById(ResIds.id.cb_wechat);
        goldCoinCheckBox = findViewById(ResIds.id.cb_gold_coin);
        payButton = findViewById(ResIds.id.btn_pay);
        goldCoinBalanceText = findViewById(ResIds.id.tv_alipay_balance);
        closeIcon = findViewById(ResIds.id.iv_close);
        channelLogo = findViewById(ResIds.id.iv_channel_logo);
        // 支付渠道列表
        alipayRow = findViewById(ResIds.id.layout_alipay);
        wechatRow = findViewById(ResIds.id.layout_wechat);
        goldCoinRow = findViewById(ResIds.id.layout_gold_coin);
        pointsRow = findViewById(ResIds.id.layout_points);
        extraRow = findViewById(ResIds.id.layout_extra);
        wechatIcon = findViewById(ResIds.id.iv_wechat);
        wechatLabel = findViewById(ResIds.id.tv_wechat);
        alipayIcon = findViewById(ResIds.id.iv_alipay);
        alipayLabel = findViewById(ResIds.id.tv_alipay);
        alipayHintText = findViewById(ResIds.id.tv_alipay_hint);
        alipayPromoBadge = findViewById(ResIds.id.tv_alipay_badge);
        moreOptionsRow = findViewById(ResIds.id.layout_more_options);
        moreOptionsPanel = findViewById(ResIds.id.layout_more_options_panel);
        selectedMethodIcon = findViewById(ResIds.id.iv_selected_method);
        selectedMethodText = findViewById(ResIds.id.tv_selected_method);
        walletHintText = findViewById(ResIds.id.tv_wallet_hint);
        walletBalanceText = findViewById(ResIds.id.tv_wallet_balance);
        blackGoldCheckBox = findViewById(ResIds.id.cb_black_gold);
        blackGoldRow = findViewById(ResIds.id.layout_black_gold);
        pointsCheckBox = findViewById(ResIds.id.cb_points);
        pointsBalanceText = findViewById(ResIds.id.tv_points_balance);
        welfareBalanceText = findViewById(ResIds.id.tv_welfare_balance);
        qrPayPanel = findViewById(ResIds.id.layout_qr_pay);
        confirmButton = findViewById(ResIds.id.btn_confirm);
        secondaryButton = findViewById(ResIds.id.btn_secondary);

        // 优惠渠道
        subsidyContainer = findViewById(ResIds.id.layout_subsidy);
        subsidyTitleText = findViewById(ResIds.id.tv_subsidy_title);
        subsidyDescText = findViewById(ResIds.id.tv_subsidy_desc);
        subsidyInfoIcon = findViewById(ResIds.id.iv_subsidy_info);
        subsidySwitch = findViewById(ResIds.id.switch_subsidy);
        // The switch starts off, matching subsidyUsed = 0.
        subsidySwitch.setToggleOff(false);

        // 福利币支付渠道
        welfareRow = findViewById(ResIds.id.layout_welfare);
        welfareIcon = findViewById(ResIds.id.iv_welfare);
        welfareTitleText = findViewById(ResIds.id.tv_welfare_title);
        welfareCoinBalanceText = findViewById(ResIds.id.tv_wechat_balance);
        welfareCheckBox = findViewById(ResIds.id.cb_welfare);

        // Every tappable view below goes to this activity's onClick, which checks the view
        // reference to pick a branch.
        couponText.setOnClickListener(this);
        couponArrow.setOnClickListener(this);
        payButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        alipayRow.setOnClickListener(this);
        wechatRow.setOnClickListener(this);
        goldCoinRow.setOnClickListener(this);
        pointsRow.setOnClickListener(this);
        blackGoldRow.setOnClickListener(this);
        welfareRow.setOnClickListener(this);
        moreOptionsRow.setOnClickListener(this);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox.setOnClickListener(this);
        goldCoinCheckBox.setOnClickListener(this);
        pointsCheckBox.setOnClickListener(this);
        blackGoldCheckBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        welfareCheckBox.setOnClickListener(this);
    }

    public final void initLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("请稍候...");
        // The dialog cannot be cancelled, so it stays until an amount callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    public final void initConfig() {
        ChlConfInfo chlConf = SdkGlobalConfig.getInstance().getChannelConfig();
        // The gold coin drawable serves as placeholder and error image while the channel logo
        // loads, and stands in for the logo when no URL is configured.
        if (chlConf != null && !TextUtils.isEmpty(chlConf.getLogoUrl())) {
            imageLoader.displayImage(channelLogo, ResIds.drawable.ic_pay_gold_coin, ResIds.drawable.ic_pay_gold_coin, chlConf.getLogoUrl());
        } else {
            channelLogo.setImageResource(ResIds.drawable.ic_pay_gold_coin);
        }

        OtherConfigInfo configInfo = SdkGlobalConfig.getInstance().getOtherConfig();
        // Without OtherConfigInfo, all limits and flags stay 0 and the welfare row keeps its
        // layout visibility.
        if (configInfo != null) {
            blackGoldMinLimit = configInfo.getBlackGoldLimit();
            goldCoinMinLimit = configInfo.getGoldCoinLimit();
            welfareMinLimit  = configInfo.getWelfareLimit();
            couponMinLimit = configInfo.getCouponLimit();
            subsidyAllowed = configInfo.getSubsidyPayFlag();
            welfareSupportedFlag = configInfo.getWelfareFlag();
            // Any value other than 1 hides the welfare row and unchecks its box. Only a value of 1
            // replaces the default coin name with the resource string.
            if(welfareSupportedFlag != 1){
                welfareRow.setVisibility(View.GONE);
                welfareCheckBox.setChecked(false);
            }else{
                welfareRow.setVisibility(View.VISIBLE);
                welfareCoinName = getString(ResIds.string.welfare_coin_name);
            }
        }

        // Hidden gold coin and points rows are also unchecked, so a disabled channel is never left
        // selected.
        if (!PayChannelUtils.isGoldCoinEnabled()) {
            goldCoinRow.setVisibility(View.GONE);
            goldCoinCheckBox.setChecked(false);
        } else {
            goldCoinRow.setVisibility(View.VISIBLE);
        }

        if (!PayChannelUtils.isPointsEnabled()) {
            pointsRow.setVisibility(View.GONE);
            pointsCheckBox.setChecked(false);
        } else {
            pointsRow.setVisibility(View.VISIBLE);
        }

        initPointsChannel();
    }

    public final void initPayChannelStyles() {
        // An enabled alipay channel is checked here. restoreLastPayType runs later in initData,
        // and its selectPayType call decides the final selection.
        if (PayChannelUtils.isAlipayEnabled()) {
            alipayIcon.setImageResource(ResIds.drawable.ic_pay_alipay);
            alipayLabel.setTextColor(getResources().getColor(ResIds.color.text_normal));
            alipayCheckBox.setChecked(true);
            // The badge and hint appear only for a non-empty alipay tip. Otherwise they keep their
            // layout visibility.
            if (SdkGlobalConfig.getInstance().getOtherConfig() != null
                    && !TextUtils.isEmpty(SdkGlobalConfig.getInstance().getOtherConfig().getAlipayTip())) {
                alipayPromoBadge.setVisibility(View.VISIBLE);
                alipayHintText.setVisibility(View.VISIBLE);
                alipayHintText.setText(SdkGlobalConfig.getInstance().getOtherConfig().getAlipayTip());
            }
        } else {
            // Disabled channels are only greyed out. Their rows stay clickable, and onClick
            // unchecks them with a toast.
            alipayIcon.setImageResource(ResIds.drawable.ic_pay_alipay_disabled);
            alipayLabel.setTextColor(getResources().getColor(ResIds.color.text_disabled));
        }
        if (PayChannelUtils.isWechatEnabled()) {
            wechatIcon.setImageResource(ResIds.drawable.ic_pay_wechat);
            wechatLabel.setTextColor(getResources().getColor(ResIds.color.text_normal));
        } else {
            wechatIcon.setImageResource(ResIds.drawable.ic_pay_wechat_disabled);
            wechatLabel.setTextColor(getResources().getColor(ResIds.color.text_disabled));
        }
    }

    public final void initPointsChannel() {
    }


    public final void requestInitData() {
        LogUtil.d(TAG, "==do init request");
        // The presenter comes from the base class. Only money is sent here, and the coupon and
        // subsidy flag go out only with requestPayAmount.
        if (mPresenter != null) {
            mPresenter.loadInitData(UserSession.getUserName(), UserSession.getToken(), payInfo.getMoney());
        }
    }

    public final void requestPayAmount() {
        LogUtil.d(TAG, "==do 206 request");
        if (mPresenter != null) {
            // Sends the current money, coupon id and subsidy flag from payInfo. The result comes
            // back through onPayAmountLoading, onPayAmountLoaded or onPayAmountFailed.
            mPresenter.loadPayAmount(payInfo.getMoney(), payInfo.getCoupon(), payInfo.getIsUseSubsidy());
        }
    }

    public final void initData() {
        payInfo = getIntent().getParcelableExtra("payinfo");
        // Without a PayInfo extra the activity closes. The return matters because every step below
        // reads payInfo.
        if (payInfo == null) {
            finish();
            return;
        }

        // Runs before restoreLastPayType, so the restored selection overrides the default alipay
        // check made here.
        initPayChannelStyles();

        // A receiver is registered each time initData passes the payInfo check.
        registerUserInfoReceiver();
        accountNameText.setText(UiUtils.getAppName(this));
        userIdText.setText(UserSession.getUserName());
        // Both amounts start at the order money. The total is replaced after the first server
        // response.
        amountText.setText(payInfo.getMoneyYuan() + "元");
        totalAmountText.setText(payInfo.getMoneyYuan() + "元");

        // The coupon area stays disabled, and its arrow hidden, until onInitSuccess knows the
        // coupon count.
        couponText.setText(ResIds.string.coupon_none);
        couponText.setEnabled(false);
        couponArrow.setVisibility(View.GONE);
        updateCouponMargin(true);

        // Balances are drawn before the selection is restored. restoreLastPayType reads balances
        // from UserSession itself and does not use these texts.
        refreshBalances();
        restoreLastPayType();
        requestInitData();
    }

    public final void updateCouponMargin(boolean isAll) {
        // A true value gives the coupon text a 12 dp end margin, used when the arrow is hidden or
        // disabled. A false value gives zero margin, used when the arrow is shown beside it.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) couponText.getLayoutParams();
        if (isAll) {
            lp.setMarginEnd(UiUtils.dp2px(12.0f));
        } else {
            lp.setMarginEnd(0);
        }
        couponText.setLayoutParams(lp);
    }

    public final void registerUserInfoReceiver() {
        // 注册事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SDKActions.USER_INFO_CHANGED);
        // Only USER_INFO_CHANGED is handled. It redraws the balance texts and the black gold row
        // from UserSession.
        BroadcastUtil.registerMultiReceiver(new BaseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();
                if (SDKActions.USER_INFO_CHANGED.equals(action)) {
                    refreshBalances();
                }
            }
        }, intentFilter);
    }

    /**
     * welfareBalanceText, despite its name, shows the points balance.
     */
    public final void refreshBalances() {
        // Each text is the balance string from UserSession wrapped as "(余额：…)".
        goldCoinBalanceText.setText("(余额：" + UserSession.getGoldCoinBalanceText() + ")");
        welfareCoinBalanceText.setText("(余额：" + UserSession.getWelfareBalanceText() + ")");
        welfareBalanceText.setText("(余额：" + UserSession.getPointsBalanceText() + ")");
        // 黑金开关
        refreshBlackGoldRow();
    }

    public final void refreshBlackGoldRow() {
        // A zero or negative black gold balance hides the row. The black gold checkbox keeps its
        // checked state.
        if (UserSession.getBlackGoldBalance() <= 0) {
            blackGoldRow.setVisibility(View.GONE);
        } else {
            blackGoldRow.setVisibility(View.VISIBLE);
            walletBalanceText.setText("(余额：" + UserSession.getBlackGoldBalanceText() + ")");
        }
    }

    public final void refreshPayAmount() {
        // The note area is shown exactly when subsidyTip is non-empty.
        boolean subsidyAvailable = !TextUtils.isEmpty(subsidyTip);
        if (subsidyAvailable) {
            noteContainer.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(subsidyTip);
        } else {
            noteContainer.setVisibility(View.GONE);
            noteText.setVisibility(View.GONE);
        }
        refreshBalanceChannels();
        // Example: a minPayAmount of 1000 is shown as whatever UiUtils.formatYuan(1000) returns,
        // followed by "元".
        totalAmountText.setText(UiUtils.formatYuan(minPayAmount) + "元");
        onSubsidyTipChanged(subsidyAvailable);
    }

    public final void onSubsidyTipChanged(boolean subsidyAvailable) {
    }

    public final void refreshBalanceChannels() {
        // All four balance rows get the same treatment. When balance pay is allowed they are
        // enabled at full alpha with their checkbox shown. When it is not, they are disabled at
        // 0.3 alpha with their checkbox hidden. Checked states are not cleared here.
        boolean balancePayAllowed = canUseBalancePay();
        checkWelfareChannel();

        pointsRow.setEnabled(balancePayAllowed);
        pointsRow.setAlpha(balancePayAllowed ? 1f : 0.3f);
        pointsCheckBox.setVisibility(balancePayAllowed ? View.VISIBLE : View.GONE);

        goldCoinRow.setEnabled(balancePayAllowed);
        goldCoinRow.setAlpha(balancePayAllowed ? 1f : 0.3f);
        goldCoinCheckBox.setVisibility(balancePayAllowed ? View.VISIBLE : View.GONE);

        welfareRow.setEnabled(balancePayAllowed);
        welfareRow.setAlpha(balancePayAllowed ? 1f : 0.3f);
        welfareCheckBox.setVisibility(balancePayAllowed ?View.VISIBLE : View.GONE);

        blackGoldRow.setEnabled(balancePayAllowed);
        blackGoldRow.setAlpha(balancePayAllowed ? 1f : 0.3f);
        blackGoldCheckBox.setVisibility(balancePayAllowed ? View.VISIBLE : View.GONE);
    }

    public final void checkWelfareChannel() {
    }

    public final boolean canUseBalancePay() {
        // 使用补贴时，仅在配置允许时可使用余额类渠道
        if (subsidyUsed == 1) {
            // Example: subsidyUsed 1 with subsidyAllowed 0 gives false, which blocks every balance
            // channel. subsidyUsed 0 gives true whatever subsidyAllowed is.
            return subsidyAllowed == 1;
        }
        return true;
    }

    public final void showDuplicateOrderDialog() {
        // The message view is built in code and passed to the dialog. The only button closes the
        // activity.
        final MessageDialog dialog = new MessageDialog(this);
        TextView messageView = new TextView(this);
        messageView.setText("重复订单，请重新在游戏内下单");
        messageView.setTextColor(getResources().getColor(ResIds.color.text_dialog));
        messageView.setGravity(Gravity.CENTER);
        dialog.setContent(messageView);
        dialog.setButton("关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.this.finish();
            }
        });
        dialog.show();
    }

    public final boolean checkCanExit() {
        // Exit is refused while a payment is in flight. Otherwise SdkLifecycle.onPayExit fires
        // immediately.
        if (paying) {
            showToast("正在支付中，请稍候...");
            return false;
        }
        SdkLifecycle.onPayExit();
        return true;
    }

    /**
     * Used when the subsidy is switched on while balance channels are not allowed. It clears the
     * coupon and shows why coupons cannot be used.
     */
    public final void disableCoupon() {
        selectedCoupon = null;
        payInfo.setCoupon("");
        updateCouponMargin(true);
        couponText.setEnabled(false);
        couponArrow.setEnabled(false);
        couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
        // The server's unsupported text wins when coupons are unsupported. Otherwise the text
        // names the activity title.
        if (!couponSupported && !TextUtils.isEmpty(couponUnsupportedText)) {
            couponText.setText(couponUnsupportedText);
        } else {
            couponText.setText(activityName + "不可用代金券");
        }
        // 已选余额类渠道时切回第三方支付
        if (pointsCheckBox.isChecked() || goldCoinCheckBox.isChecked()
                || blackGoldCheckBox.isChecked() || welfareCheckBox.isChecked()) {
            if (PayChannelUtils.isAlipayEnabled()) {
                alipayCheckBox.setChecked(true);
            } else {
                wechatCheckBox.setChecked(true);
            }
            payButton.setVisibility(View.GONE);
            qrPayPanel.setVisibility(View.VISIBLE);
            pointsCheckBox.setChecked(false);
            goldCoinCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == couponText || v == couponArrow) {
            // Taps do nothing while there are no coupons. Otherwise the chooser gets the money and
            // the current coupon id, and its result returns under request code 32.
            if (!hasCoupons) {
                return;
            }
            Intent intent = new Intent(this, CouponChooseActivity.class);
            intent.putExtra("money", payInfo.getMoney());
            if (selectedCoupon != null) {
                intent.putExtra("couponid", selectedCoupon.getId());
            }
            startActivityForResult(intent, 32);
        } else if (v == moreOptionsRow) {
            // A one-way reveal: the row hides itself once the panel is shown.
            if (moreOptionsPanel.getVisibility() == View.GONE) {
                moreOptionsPanel.setVisibility(View.VISIBLE);
                moreOptionsRow.setVisibility(View.GONE);
            }
        } else if (v == payButton || v == secondaryButton) {
            int payType;

            // At least one channel must be checked before anything is launched.
            if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked() && !goldCoinCheckBox.isChecked()
                            && !pointsCheckBox.isChecked() && !blackGoldCheckBox.isChecked()
                    && !welfareCheckBox.isChecked() ) {
                showToast("请选择支付方式");
                return;
            }

            checkWelfareChannel();

            // 参与活动且不允许使用余额类渠道时，不允许进行后续操作
            if (!canUseBalancePay() && (goldCoinCheckBox.isChecked() || pointsCheckBox.isChecked()
                            || blackGoldCheckBox.isChecked() || welfareCheckBox.isChecked())) {
                showToast(activityName + "活动不可使用福利币、金币、黑金进行支付");
                return;
            }

            // Pay type codes follow the comments beside each branch. When several boxes are
            // checked, the first match in this order wins, though the handlers below keep only one
            // checked.
            if (goldCoinCheckBox.isChecked()) {
                payType = 34; // 金币
            } else if (pointsCheckBox.isChecked()){
                payType = 39; // 点券
            }else if(blackGoldCheckBox.isChecked()){
                payType = 35; // 黑金
            } else if (wechatCheckBox.isChecked()) {
                payType = 33; // 微信
            } else if(welfareCheckBox.isChecked()){
                payType = 36; // 福利币
            } else {
                payType = 32; // 支付宝
            }

            // 当福利币选择时 若 福利币余额不足支付金额时，则不允许进行后续操作
            if (payType == 36 && UiUtils.parseCents(String.valueOf(UserSession.getWelfareBalance())) < minPayAmount) {
                showToast("您当前的" + welfareCoinName + "不足，无法进行支付");
                return;
            }

            // 当黑金选择时 若 黑金余额不足支付金额时，则不允许进行后续操作
            if (payType == 35
                    && UiUtils.parseCents(String.valueOf(UserSession.getBlackGoldBalance())) < minPayAmount) {
                showToast("您当前的" + getString(ResIds.string.black_gold_name) + "不足，无法进行支付");
                return;
            }

            // 当点券选择时 若 点券余额不足支付金额时，则不允许进行后续操作
            if (payType == 39
                    && UiUtils.parseCents(String.valueOf(UserSession.getPointsBalance())) < minPayAmount) {
                String ptName = getString(ResIds.string.points_name);
                final CommonDialog dialog = new CommonDialog(this, "您当前的" + ptName+"不足，请充值后再进行支付");
                dialog.setLeftButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton("充值" + ptName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RechargeHelper.openPointsRecharge();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }

            // 当金币选择时 若 金币余额不足支付金额时，则不允许进行后续操作
            if (payType == 34
                    && UiUtils.parseCents(String.valueOf(UserSession.getGoldCoinBalance())) < minPayAmount) {
                final CommonDialog dialog = new CommonDialog(this, "您当前的" + UiUtils.getResString(ResIds.string.gold_coin_name) + "不足，请充值" + UiUtils.getResString(ResIds.string.gold_coin_name) + "后再进行支付");
                dialog.setLeftButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton("充值" + UiUtils.getResString(ResIds.string.gold_coin_name), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RechargeHelper.openGoldCoinRecharge();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
            // The chosen type is stored before launch so that restoreLastPayType can preselect it
            // next time. paying follows the launcher's result.
            PaySelectionStore.getInstance().setLastPayType(payType);
            paying = PayLauncher.startPay(this, payType, 1, payInfo);
        } else if (v == goldCoinRow || v == goldCoinCheckBox) {
            checkWelfareChannel();

            // Every balance-channel branch follows the same order. A blocked balance pay unchecks
            // the box and shows a toast. A row tap flips the box, while a checkbox tap has already
            // flipped itself. Then payButton is shown, the other boxes are unchecked, a disabled
            // channel is rejected, and the coupon view is refreshed.
            if (!canUseBalancePay()) {
                goldCoinCheckBox.setChecked(false);
                showToast(activityName + "活动不可使用点券、金币、黑金、福利币进行支付");
                return;
            }

            if (v == goldCoinRow) {
                goldCoinCheckBox.setChecked(!goldCoinCheckBox.isChecked());
            }
            payButton.setVisibility(View.VISIBLE);
            qrPayPanel.setVisibility(View.GONE);
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            pointsCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);

            // 新增限制对于不支持金币支付
            if (!PayChannelUtils.isGoldCoinEnabled()) {
                if (goldCoinCheckBox.isChecked()) {
                    showToast("该游戏暂不支持" + UiUtils.getResString(ResIds.string.gold_coin_name) + "支付，请使用其它支付方式");
                    goldCoinCheckBox.setChecked(false);
                }
            }

            // May clear the coupon if goldCoinMinLimit is 0, which in turn requests the amount.
            refreshCouponView();
        } else if (v == pointsRow || v == pointsCheckBox) {
            checkWelfareChannel();

            if (!canUseBalancePay()) {
                pointsCheckBox.setChecked(false);
                showToast(activityName + "活动不可使用点券、金币、黑金、福利币进行支付");
                return;
            }
            if (v == pointsRow) {
                pointsCheckBox.setChecked(!pointsCheckBox.isChecked());
            }
            payButton.setVisibility(View.VISIBLE);
            qrPayPanel.setVisibility(View.GONE);
            goldCoinCheckBox.setChecked(false);
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);

            // 新增限制对于不支持点券支付
            if (!PayChannelUtils.isPointsEnabled()) {
                if (pointsCheckBox.isChecked()) {
                    showToast("该游戏暂不支持" + UiUtils.getResString(ResIds.string.points_name) + "支付，请使用其它支付方式");
                    pointsCheckBox.setChecked(false);
                }
            }

            refreshCouponView();
        } else if (v == wechatCheckBox || v == wechatRow) {
            // The third-party branches mirror the balance ones without the blocking check, since
            // these channels stay usable with the subsidy on.
            if (v == wechatRow) {
                wechatCheckBox.setChecked(!wechatCheckBox.isChecked());
            }
            payButton.setVisibility(View.GONE);
            qrPayPanel.setVisibility(View.VISIBLE);
            alipayCheckBox.setChecked(false);
            goldCoinCheckBox.setChecked(false);
            pointsCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);

            // 新增限制对于不支持微信支付
            if (!PayChannelUtils.isWechatEnabled()) {
                if (wechatCheckBox.isChecked()) {
                    showToast("微信支付暂未开通，请使用其它支付方式");
                    wechatCheckBox.setChecked(false);
                }
            }

            checkWelfareChannel();
            // With balance pay blocked, the coupon area keeps the state disableCoupon left. It is
            // refreshed only when balance pay is allowed.
            if (canUseBalancePay()) {
                refreshCouponView();
            }
        } else if (v == alipayCheckBox || v == alipayRow) {
            if (v == alipayRow) {
                alipayCheckBox.setChecked(!alipayCheckBox.isChecked());
            }
            payButton.setVisibility(View.GONE);
            qrPayPanel.setVisibility(View.VISIBLE);
            wechatCheckBox.setChecked(false);
            goldCoinCheckBox.setChecked(false);
            pointsCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);

            // 新增限制对于不支持支付宝支付
            if (!PayChannelUtils.isAlipayEnabled()) {
                if (alipayCheckBox.isChecked()) {
                    showToast("支付宝支付暂未开通，请使用其它支付方式");
                    alipayCheckBox.setChecked(false);
                }
            }
            checkWelfareChannel();
            if (canUseBalancePay()) {
                refreshCouponView();
            }
        } else if (v == blackGoldRow || v == blackGoldCheckBox) {
            // Black gold has no enabled-channel check of its own. Its row is shown or hidden by
            // balance in refreshBlackGoldRow.
            checkWelfareChannel();

            if (!canUseBalancePay()) {
                blackGoldCheckBox.setChecked(false);
                showToast(activityName + "活动不可使用点券、金币、黑金、福利币进行支付");
                return;
            }

            if (v == blackGoldRow) {
                blackGoldCheckBox.setChecked(!blackGoldCheckBox.isChecked());
            }
            payButton.setVisibility(View.VISIBLE);
            qrPayPanel.setVisibility(View.GONE);
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            goldCoinCheckBox.setChecked(false);
            pointsCheckBox.setChecked(false);
            welfareCheckBox.setChecked(false);
            refreshCouponView();
        } else if (v == welfareRow || v == welfareCheckBox) {
            checkWelfareChannel();

            if (!canUseBalancePay()) {
                welfareCheckBox.setChecked(false);
                showToast(activityName + "活动不可使用" + welfareCoinName + "进行支付");
                return;
            }
            if (v == welfareRow) {
                if (welfareCheckBox != null) {
                    welfareCheckBox.setChecked(!welfareCheckBox.isChecked());
                }
            }
            payButton.setVisibility(View.VISIBLE);
            qrPayPanel.setVisibility(View.GONE);
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(false);
            goldCoinCheckBox.setChecked(false);
            pointsCheckBox.setChecked(false);
            blackGoldCheckBox.setChecked(false);
            // 新增限制对于不支持福利币支付
            if(welfareSupportedFlag != 1){
                if (welfareCheckBox.isChecked()) {
                    showToast("该游戏暂不支持" + welfareCoinName + "支付，请使用其它支付方式");
                    welfareCheckBox.setChecked(false);
                }
            }
            refreshCouponView();

        } else if (v == closeIcon) {
            // While a payment is running, no leave confirmation is shown. The exit is reported only
            // once the leave is confirmed.
            if (paying) {
                showToast("正在支付中，请稍候...");
                return;
            }
            final CommonDialog dialog = new CommonDialog(this, "您是否要取消此次充值？");
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setLeftButton("确认离开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkLifecycle.onPayExit();
                    finish();
                }
            });
            // This button only closes the dialog, so the payment sheet stays as it was.
            dialog.setRightButton("继续充值");
            dialog.show();
        } else if (v == confirmButton) {
            // Only the two third-party boxes count here. Their codes are 37 and 38, unlike the 32
            // and 33 sent from payButton. restoreLastPayType maps 37 back to 32 and 38 back to 33.
            if (!alipayCheckBox.isChecked() && !wechatCheckBox.isChecked()) {
                showToast("请选择支付方式");
                return;
            }
            int payType = -1;
            if (alipayCheckBox.isChecked()) {
                payType = 37;
            } else if (wechatCheckBox.isChecked()) {
                payType = 38;
            }
            PaySelectionStore.getInstance().setLastPayType(payType);
            paying = PayLauncher.startPay(this, payType, 1, payInfo);
        }
    }

    public final void clearCouponForBalancePay() {
        // The tip toast is shown only when a coupon was actually selected, and its wording depends
        // on the checked balance channel.
        if (selectedCoupon != null) {
            if (goldCoinCheckBox.isChecked()) {
                showToast(ResIds.string.gold_coin_coupon_tip);
            } else if (pointsCheckBox.isChecked()) {
                showToast(ResIds.string.points_coupon_tip);
            } else if (welfareCheckBox.isChecked()) {
                showToast(ResIds.string.welfare_coupon_tip);
            } else if (blackGoldCheckBox.isChecked()) {
                showToast(ResIds.string.coupon_unavailable_tip);
            }
        }
        // The coupon is cleared even when none was selected, so payInfo never keeps a stale id.
        selectedCoupon = null;
        payInfo.setCoupon("");
        couponText.setEnabled(false);
        couponArrow.setEnabled(false);
        couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));

        // With coupons available, the text explains that this channel cannot use them. With none,
        // it shows the plain no-coupon string.
        if (goldCoinCheckBox.isChecked()) {
            couponText.setText(couponCount > 0 ? UiUtils.formatText(getString(ResIds.string.gold_coin_coupon_text)) : getString(ResIds.string.coupon_none));
        } else if(welfareCheckBox.isChecked()) {
            couponText.setText(couponCount > 0 ? getString(ResIds.string.welfare_coupon_text) : getString(ResIds.string.coupon_none));
        } else if (pointsCheckBox.isChecked()) {
            couponText.setText(couponCount > 0 ? getString(ResIds.string.points_coupon_tip) : getString(ResIds.string.coupon_none));
        } else if (blackGoldCheckBox.isChecked()) {
            couponText.setText(couponCount > 0 ? getString(ResIds.string.coupon_unavailable_text) : getString(ResIds.string.coupon_none));
        }

        // Re-queries the amount without the coupon.
        requestPayAmount();
    }

    public final void refreshCouponView() {
        // When coupons are unsupported, the method returns before the limit check below, so that
        // path cannot clear a coupon.
        if (!couponSupported) {
            couponText.setEnabled(false);
            couponArrow.setEnabled(false);
            couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
            couponText.setText(couponUnsupportedText);
            return;
        } else {
            if (hasCoupons) {
                // 选中代金券
                if (selectedCoupon != null) {
                    couponText.setTextColor(getResources().getColor(ResIds.color.text_highlight));
                    couponText.setText("满" + selectedCoupon.getThreshold() + "减" + selectedCoupon.getDiscount() + "代金券");
                } else {
                    couponText.setEnabled(true);
                    couponArrow.setVisibility(View.VISIBLE);
                    updateCouponMargin(false);
                    couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
                    // The count is inserted inside a font tag colored with the highlight color
                    // resource.
                    couponText.setText(
                            Html.fromHtml(
                                    "有 <font color='" + getResources().getColor(ResIds.color.text_highlight) + "'>" + couponCount
                                            + "</font> 张可用代金券"));
                }
            } else {
                couponText.setEnabled(false);
                couponArrow.setEnabled(false);
                couponText.setTextColor(getResources().getColor(ResIds.color.text_normal));
                couponText.setText(ResIds.string.coupon_none);
            }
        }

        // 所选渠道配置为0时清除已选代金券
        if ((goldCoinMinLimit == 0 && goldCoinCheckBox.isChecked())
                || (couponMinLimit == 0 && pointsCheckBox.isChecked())
                || (welfareMinLimit == 0 && welfareCheckBox.isChecked())
                || (blackGoldMinLimit == 0 && blackGoldCheckBox.isChecked())
        ) {
            clearCouponForBalancePay();
        }
    }

    public final void restoreLastPayType() {
        int payType = PaySelectionStore.getInstance().getLastPayType();
        // The stored type is mapped to one of 32, 33, 34, 35, 36 or 39, or to 0 when it cannot be
        // restored. The confirm-button codes 37 and 38 fold into 32 and 33. Balance channels come
        // back only when they are enabled and have a positive balance. Black gold is checked only
        // for balance.
        switch (payType) {
            case 32:
            case 37:
                payType = 32;
                if (!PayChannelUtils.isAlipayEnabled()) {
                    payType = 0;
                }
                break;
            case 33:
            case 38:
                payType = 33;
                if (!PayChannelUtils.isWechatEnabled()) {
                    payType = 0;
                }
                break;
            case 34:
                if (!PayChannelUtils.isGoldCoinEnabled()) {
                    payType = 0;
                } else {
                    payType = UserSession.getGoldCoinBalance() > 0 ? 34 : 0;
                }
                break;
            case 39:
                if (!PayChannelUtils.isPointsEnabled()) {
                    payType = 0;
                } else {
                    payType = UserSession.getPointsBalance() > 0 ? 39 : 0;
                }
                break;
            case 36:
                if (welfareSupportedFlag != 1) {
                    payType = 0;
                } else {
                    payType = UserSession.getWelfareBalance() > 0 ? 36 : 0;
                }
                break;
            case 35:
                payType = UserSession.getBlackGoldBalance() > 0 ? 35 : 0;
                break;
            default:
                payType = 0;
                break;
        }

        // 上次的支付方式不可用时，默认选择支付宝或微信
        if (payType == 0) {
            if (PayChannelUtils.isAlipayEnabled()) {
                payType = 32;
                PaySelectionStore.getInstance().setLastPayType(payType);
            } else if (PayChannelUtils.isWechatEnabled()) {
                payType = 33;
                PaySelectionStore.getInstance().setLastPayType(payType);
            }
        }

        // A type of 0 matches no case, so the selected-method label and icon keep their layout
        // defaults.
        switch (payType) {
            case 32://支付宝
                selectedMethodText.setText("支付宝");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_alipay);
                break;
            case 33://微信
                selectedMethodText.setText("微信");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_wechat);
                break;
            case 34://金币
                selectedMethodText.setText("金币");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_gold_coin);
                break;
            case 39://点券
                selectedMethodText.setText("点券");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_points);
                break;
            case 35: // 黑金
                selectedMethodText.setText("黑金");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_black_gold);
                break;
            case 36://福利币
                selectedMethodText.setText("福利币");
                selectedMethodIcon.setImageResource(ResIds.drawable.ic_pay_welfare);
                break;
        }
        selectPayType(payType);
    }

    public final void selectPayType(int payType) {
        // Checks exactly the box matching payType, or none for 0.
        alipayCheckBox.setChecked(payType == 32);
        wechatCheckBox.setChecked(payType == 33);
        pointsCheckBox.setChecked(payType == 39);
        goldCoinCheckBox.setChecked(payType == 34);
        blackGoldCheckBox.setChecked(payType == 35);
        welfareCheckBox.setChecked(payType == 36);
        // Only 32 and 33 show the QR panel. Every other value, including 0, shows payButton.
        if (payType == 32 || payType == 33) {
            payButton.setVisibility(View.GONE);
            qrPayPanel.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            qrPayPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A refused exit consumes the back key. An allowed exit has already been reported by
        // checkCanExit before default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!checkCanExit()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, including the early exit in initData.
        sActive = false;
    }

    /**
     * Called with the pay type from the result. Listed types report 3/4 or 7/8, depending on
     * whether the user cancelled; other types report nothing.
     */
    public final void reportPayResult(int payType, boolean isUserCancel) {
        // Example: a result-2 failure with pay type 201 reports 4, and a cancel with pay type 505
        // reports 7. Pay type 90000 matches no case and reports nothing.
        switch (payType) {
            case 2:
            case 7:
            case 9:
            case 12:
            case 101:
            case 201:
            case 205:
            case 502:
            case 504:
                StatisticsReporter.report(isUserCancel ? 3 : 4);
                break;
            case 3:
            case 8:
            case 13:
            case 16:
            case 20:
            case 103:
            case 202:
            case 503:
            case 505:
                StatisticsReporter.report(isUserCancel ? 7 : 8);
                break;
            default:
                break;
        }
    }

    public final void showSubsidy(SubsidyConfig bean) {
        String beanTitle = null;
        String beanDesc = null;
        String beanTip = null;

        if (bean != null) {
            beanTitle = bean.getTitle();
            beanDesc = bean.getDesc();
            beanTip = bean.getTip();
        }

        // An empty or missing title hides the subsidy block and forces the subsidy off.
        if (TextUtils.isEmpty(beanTitle)) {
            subsidyContainer.setVisibility(View.GONE);
            subsidyUsed = 0;
            payInfo.setIsUseSubsidy(subsidyUsed);
            return;
        }
        // Keeps the switch consistent across reloads. With subsidyUsed 0 the switch is set off.
        // Otherwise the on state is re-applied through onSubsidySwitchChanged, which also sends
        // another amount request.
        if (subsidyUsed == 0) {
            subsidySwitch.setToggleOff(false);
        } else {
            onSubsidySwitchChanged(true);
        }
        activityName = beanTitle;
        subsidyContainer.setVisibility(View.VISIBLE);
        subsidyTitleText.setText(beanTitle);
        subsidyDescText.setText(beanDesc);
        // In simple mode the info icon is hidden. Otherwise tapping it shows the tip in a dialog.
        if (FeatureHelper.isSimpleMode()) {
            subsidyInfoIcon.setVisibility(View.GONE);
        } else {
            subsidyInfoIcon.setVisibility(View.VISIBLE);
            final String tip = beanTip;
            subsidyInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog dialog = new CommonDialog(PayActivity.this, tip);
                    dialog.setDialogTitle("温馨提示");
                    dialog.setLeftButton("知道了");
                    dialog.show();
                }
            });
        }

        // The listener is installed again on every successful init response and replaces the
        // earlier one.
        subsidySwitch.setOnToggleChanged(new SwitchButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(View v, boolean b) {
                onSubsidySwitchChanged(b);
            }
        });
    }

    public final void onSubsidySwitchChanged(boolean active) {
        // Example: switching on with subsidyAllowed 0 makes needEnable false. disableCoupon then
        // moves any balance selection to a third-party channel, and the amount request carries
        // coupon "" with subsidy 1. The balance rows are greyed only when that response reaches
        // refreshBalanceChannels through refreshPayAmount.
        subsidyUsed = active ? 1 : 0;
        payInfo.setIsUseSubsidy(subsidyUsed);
        boolean needEnable = canUseBalancePay();
        LogUtil.d(TAG, "subsidyStateChange，use：" + subsidyUsed + "，enable：" + needEnable);
        if (needEnable) {
            LogUtil.d(TAG, "==enable coupon");
            refreshCouponView();
        } else {
            LogUtil.d(TAG, "==disable coupon");
            disableCoupon();
        }
        requestPayAmount();
    }
}
