/*
 * Drives the pay screen under Robolectric against BackendServer. Each test starts a game through
 * TestHost and opens the screen with open(). It then works the screen's views and fields directly
 * and checks texts, check boxes, toasts, dialogs and the reports the backend records. The plug-in
 * and game come fresh for every test. Steps inside one test depend on state left by earlier steps,
 * such as a chosen coupon or the paying flag, so their order matters.
 */
package com.brivivia.sdk.ui.activity;

import static com.brivivia.sdk.TestHost.await;
import static com.brivivia.sdk.TestHost.follow;
import static com.brivivia.sdk.TestHost.heard;
import static com.brivivia.sdk.TestHost.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.brivivia.sdk.TestHost;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.common.utils.PaySelectionStore;
import com.brivivia.sdk.common.utils.ResIds;
import com.brivivia.sdk.ui.dialog.CommonDialog;
import com.brivivia.sdk.ui.dialog.MessageDialog;
import com.brivivia.stub.BackendServer;
import com.brivivia.stub.CashierActivity;
import com.elbeto.sdk.union.plugin.BTGOSDKPlugin;
import com.elbeto.sdk.union.plugin.BTGOSDKPluginTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The pay screen's jobs and their rules, on the screen as BTGoSDK.pay opens it for a 60 yuan
 * order (seed: two coupons fit, balances gold coin 50, points 8, black gold 5, welfare 30).
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private BTGOSDKPlugin plugin;
    private Activity game;
    /**
     * Set only by open(), so every test calls open() before it touches the screen.
     */
    private PayActivity pay;

    @Before
    public void setUp() throws Exception {
        plugin = TestHost.newPlugin();
        game = TestHost.startGame(plugin, true);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.settle();
    }

    /**
     * Pays a 60 yuan order through the plug-in, follows the PayActivity it starts, and waits until
     * loading ends either way. On success the content is shown; on failure the state text starts
     * with 加载失败. That lets the init-failure test use the same helper.
     */
    private void open() throws Exception {
        plugin.pay(game, BTGOSDKPluginTest.order("60"));
        pay = follow(game, PayActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.scrollView.isShown() || pay.scrollHelper.stateText.getText().toString().startsWith("加载失败");
            }
        });
    }

    /**
     * The total only changes after a backend round trip, so it is polled rather than asserted at
     * once. The whole formatted string must match, e.g. 50.00元.
     */
    private void awaitTotal(final String total) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.totalAmountText.getText().toString().equals(total);
            }
        });
    }

    /**
     * Only the newest toast is read, so each check must come right after the step that raised it,
     * before another toast replaces it.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Skips the chooser screen. It selects pay type 32, then feeds a result under request code 32
     * with a coupon of threshold 50 and discount 10, as if that coupon had come back from
     * CouponChooseActivity.
     */
    private void chooseCoupon(String id) throws Exception {
        pay.selectPayType(32);
        pay.onActivityResult(32, Activity.RESULT_OK, new Intent().putExtra("couponinfo",
                new CouponInfo(new JSONObject().put("id", id).put("threshold", 50).put("discount", 10))));
    }

    /**
     * Balances print with two decimals. The coupon line counts the seed coupons whose threshold
     * fits the 6000 sent as money. By default alipay is checked, the subsidy row is shown and the
     * QR panel is visible.
     */
    @Test
    public void opensWithOrderUserBalancesLogoAndInitData() throws Exception {
        open();
        assertEquals("BTGo游戏", pay.accountNameText.getText().toString());
        assertEquals(UserSession.getUserName(), pay.userIdText.getText().toString());
        assertEquals("60.00元", pay.amountText.getText().toString());
        assertEquals("60.00元", pay.totalAmountText.getText().toString());
        assertEquals("(余额：50.00)", pay.goldCoinBalanceText.getText().toString());
        assertEquals("(余额：8.00)", pay.welfareBalanceText.getText().toString());
        assertEquals("(余额：30.00)", pay.welfareCoinBalanceText.getText().toString());
        assertEquals("(余额：5.00)", pay.walletBalanceText.getText().toString());
        assertEquals("有 2 张可用代金券", pay.couponText.getText().toString());
        assertTrue(pay.subsidyContainer.isShown() && pay.alipayCheckBox.isChecked() && pay.qrPayPanel.isShown());
        assertEquals("支付宝支付享随机立减", pay.alipayHintText.getText().toString());
        // The channel logo loads from the config's logoUrl after the screen opens, so it is polled
        // until a bitmap is set.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.channelLogo.getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    /**
     * A token the backend never issued makes pay init come back with code 1 (请先登录 in the stub).
     * The real user and token are saved first so they can be restored before the retry.
     */
    @Test
    public void initFailureShowsErrorAndRetryLoads() throws Exception {
        JSONObject user = new JSONObject().put("userId", UserSession.getUserId()).put("token", UserSession.getToken());
        UserSession.getInstance().update(new JSONObject().put("token", "expired"));
        open();
        assertEquals("加载失败，点击重试", pay.scrollHelper.stateText.getText().toString());
        // After the failure the content stays hidden and the coupon entry is disabled.
        assertFalse(pay.scrollView.isShown() || pay.couponText.isEnabled());
        UserSession.getInstance().update(user);
        // Clicking the failure text retries the load; once it succeeds the coupon line fills as on
        // a normal open.
        pay.scrollHelper.stateText.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.scrollView.isShown();
            }
        });
        assertEquals("有 2 张可用代金券", pay.couponText.getText().toString());
    }

    /**
     * The stored last pay type picks the checked channel, both on open and on restoreLastPayType.
     */
    @Test
    public void restoresLastUsablePayType() throws Exception {
        PaySelectionStore.getInstance().setLastPayType(38);
        open();
        assertTrue(pay.wechatCheckBox.isChecked() && !pay.alipayCheckBox.isChecked());
        assertEquals("微信", pay.selectedMethodText.getText().toString());
        PaySelectionStore.getInstance().setLastPayType(35);
        pay.restoreLastPayType();
        assertTrue(pay.blackGoldCheckBox.isChecked() && pay.payButton.isShown());
        // With balances cleared, the stored black gold choice is not kept: alipay is checked and
        // the store is rewritten to 32.
        UserSession.getInstance().updateBalance(null);
        pay.restoreLastPayType();
        assertTrue(pay.alipayCheckBox.isChecked());
        assertEquals(32, PaySelectionStore.getInstance().getLastPayType());
    }

    /**
     * Only one channel box is checked at a time. Gold coin shows the pay button and hides the QR
     * panel, and WeChat does the reverse.
     */
    @Test
    public void channelChoiceChecksOneAndSwapsPayPanel() throws Exception {
        open();
        pay.goldCoinRow.performClick();
        assertTrue(pay.goldCoinCheckBox.isChecked() && !pay.alipayCheckBox.isChecked());
        assertTrue(pay.payButton.isShown() && !pay.qrPayPanel.isShown());
        pay.wechatRow.performClick();
        assertTrue(pay.wechatCheckBox.isChecked() && !pay.goldCoinCheckBox.isChecked());
        assertTrue(pay.qrPayPanel.isShown() && !pay.payButton.isShown());
    }

    /**
     * Three refusals, each leaving its box unchecked with a toast: WeChat is off because
     * payChannels now lists only alipay, welfare coin is off because welfareSupportedFlag is 0,
     * and points are off because the subsidy is switched on.
     */
    @Test
    public void refusesDisabledUnsupportedAndSubsidyForbiddenChannels() throws Exception {
        open();
        // The channel config is replaced mid-test and the row click sees the new value without the
        // screen reopening.
        SdkGlobalConfig.getInstance().update(new JSONObject().put("channel",
                new JSONObject().put("payChannels", new JSONObject().put("alipay", 1))));
        pay.wechatRow.performClick();
        assertEquals("微信支付暂未开通，请使用其它支付方式", toast());
        assertFalse(pay.wechatCheckBox.isChecked());
        pay.welfareSupportedFlag = 0;
        pay.welfareRow.performClick();
        assertEquals("该游戏暂不支持福利币支付，请使用其它支付方式", toast());
        assertFalse(pay.welfareCheckBox.isChecked());
        pay.subsidySwitch.performClick();
        pay.pointsRow.performClick();
        assertEquals("新人补贴活动不可使用点券、金币、黑金、福利币进行支付", toast());
        assertFalse(pay.pointsCheckBox.isChecked());
    }

    /**
     * The chooser gets money 6000 for the 60 yuan order, in hundredths. Picking C50-10 makes the
     * stub take 10×100 off 6000, leaving 5000, which shows as 50.00元.
     */
    @Test
    public void couponChooserSetsCouponAndAmountIsFetchedAgain() throws Exception {
        open();
        pay.couponText.performClick();
        final CouponChooseActivity chooser = follow(pay, CouponChooseActivity.class);
        assertEquals(6000, chooser.getIntent().getIntExtra("money", 0));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooser.couponList.getCount() == 2;
            }
        });
        chooser.couponList.performItemClick(null, 1, 1);
        TestHost.handBack(pay, chooser);
        assertEquals("满50减10代金券", pay.couponText.getText().toString());
        awaitTotal("50.00元");

        // Reopening passes the chosen id back as couponid. Choosing no coupon nulls selectedCoupon
        // and leaves an empty string, not null, in payInfo; the refetched amount returns to
        // 60.00元.
        pay.couponText.performClick();
        CouponChooseActivity none = follow(pay, CouponChooseActivity.class);
        assertEquals("C50-10", none.getIntent().getStringExtra("couponid"));
        none.noCouponButton.performClick();
        TestHost.handBack(pay, none);
        assertNull(pay.selectedCoupon);
        assertEquals("", pay.payInfo.getCoupon());
        awaitTotal("60.00元");
    }

    /**
     * Each switch press toggles isUseSubsidy and refetches the amount. On: 6000 less the subsidy
     * gives 57.00元, and the note names 3.0 yuan. Off: the note container hides and 60.00元 returns.
     */
    @Test
    public void subsidySwitchChangesAmount() throws Exception {
        open();
        pay.subsidySwitch.performClick();
        assertEquals(1, pay.payInfo.getIsUseSubsidy());
        awaitTotal("57.00元");
        assertEquals("新人补贴已减3.0元", pay.noteText.getText().toString());
        pay.subsidySwitch.performClick();
        awaitTotal("60.00元");
        assertFalse(pay.noteContainer.isShown());
        pay.subsidySwitch.performClick();
        awaitTotal("57.00元");
        // A failed amount fetch turns the subsidy flag back to 0.
        pay.onPayAmountFailed();
        assertEquals(0, pay.payInfo.getIsUseSubsidy());
    }

    /**
     * Confirm sets paying and stores pay type 37 before the cashier runs. An unpaid answer toasts
     * 支付未完成, clears paying and keeps the screen open. A stat event reaches the backend later, so
     * the list size is taken before confirm and then polled; the first new event must be 4.
     */
    @Test
    public void payHandsOrderToCashierAndReportsUnpaidAttempt() throws Exception {
        open();
        final int before = BackendServer.statEvents.size();
        pay.confirmButton.performClick();
        assertTrue(pay.paying);
        assertEquals(37, PaySelectionStore.getInstance().getLastPayType());
        TestHost.handBack(pay, follow(pay, CashierActivity.class));
        assertEquals("支付未完成", toast());
        assertFalse(pay.paying || pay.isFinishing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.statEvents.size() > before;
            }
        });
        assertEquals(4, (int) BackendServer.statEvents.get(before));
    }

    /**
     * With no type selected, pay is refused. A short welfare coin balance (30 against 60) only
     * toasts. Short points (8 against 60) offer a recharge dialog, whose right button starts a
     * VIEW intent with type=points. paying stays false throughout.
     */
    @Test
    public void shortBalanceRefusesOrOffersRecharge() throws Exception {
        open();
        pay.selectPayType(0);
        pay.payButton.performClick();
        assertEquals("请选择支付方式", toast());
        pay.welfareRow.performClick();
        pay.payButton.performClick();
        assertEquals("您当前的福利币不足，无法进行支付", toast());
        pay.pointsRow.performClick();
        pay.payButton.performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前的点券不足，请充值后再进行支付", dialog.messageText.getText().toString());
        dialog.rightButton.performClick();
        Intent recharge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, recharge.getAction());
        assertEquals("points", recharge.getData().getQueryParameter("type"));
        assertFalse(pay.paying);
    }

    /**
     * A balance change in UserSession reaches the screen that is already open, without reopening
     * it; the text is polled rather than asserted at once.
     */
    @Test
    public void balanceUpdateRefreshesOpenScreen() throws Exception {
        open();
        UserSession.getInstance().updateBalance(new JSONObject().put("goldCoin", 99));
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.goldCoinBalanceText.getText().toString().equals("(余额：99.00)");
            }
        });
    }

    /**
     * Results under request code 16 are read from the result intent. The first pair gives the
     * cancel toast and the second a MessageDialog. The third resets the subsidy flag but keeps the
     * screen, and only the last pair finishes it.
     */
    @Test
    public void payResultCodesDriveTheScreen() throws Exception {
        open();
        pay.onActivityResult(16, Activity.RESULT_OK, result(3, 3));
        assertEquals("已取消支付", toast());
        pay.onActivityResult(16, Activity.RESULT_OK, result(5, 2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        pay.subsidySwitch.performClick();
        pay.onActivityResult(16, Activity.RESULT_OK, result(2, 3));
        assertEquals(0, pay.payInfo.getIsUseSubsidy());
        assertFalse(pay.isFinishing());
        pay.onActivityResult(16, Activity.RESULT_OK, result(2, 201));
        assertTrue(pay.isFinishing());
    }

    /**
     * The coupon is chosen afresh before each row, so each case starts from C50-10. Gold coin
     * drops it with its own tip, black gold refuses it and shows the unavailable text, and points
     * keep it in payInfo.
     */
    @Test
    public void zeroLimitBalanceChannelClearsCoupon() throws Exception {
        open();
        chooseCoupon("C50-10");
        pay.goldCoinRow.performClick();
        assertNull(pay.selectedCoupon);
        assertEquals(pay.getString(ResIds.string.gold_coin_coupon_tip), toast());
        chooseCoupon("C50-10");
        pay.blackGoldRow.performClick();
        assertEquals(pay.getString(ResIds.string.coupon_unavailable_tip), toast());
        assertEquals(pay.getString(ResIds.string.coupon_unavailable_text), pay.couponText.getText().toString());
        chooseCoupon("C50-10");
        pay.pointsRow.performClick();
        assertEquals("C50-10", pay.payInfo.getCoupon());
    }

    /**
     * While paying, the close icon and the back key are both refused with a toast. Back returns
     * true as handled, and the game hears no payCancel.
     */
    @Test
    public void leaveConfirmsAndIsRefusedWhilePaying() throws Exception {
        open();
        pay.confirmButton.performClick();
        pay.closeIcon.performClick();
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("正在支付中，请稍候...", toast());
        assertFalse(pay.isFinishing() || heard.contains("payCancel"));
        // A cancelled cashier result ends paying. Close then asks through a CommonDialog, whose
        // left button reports payCancel and finishes the screen.
        pay.onActivityResult(16, Activity.RESULT_CANCELED, null);
        pay.closeIcon.performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();
        assertTrue(heard.contains("payCancel"));
        assertTrue(pay.isFinishing());
    }
}
