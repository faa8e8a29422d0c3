package com.brivivia.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivivia.sdk.api.PayInfo;

/**
 * Stand-in for the payment channels (Alipay, WeChat and the balance channels): it takes the order
 * from PayLauncher and answers at once, unpaid (pay_result 2), unless a test's own call to
 * answerPaid(true) asked for a paid answer (pay_result 1).
 */
public class CashierActivity extends Activity {

    private static boolean sAnswerPaid;

    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int payType = getIntent().getIntExtra("pay_type", -1);
        PayInfo payInfo = getIntent().getParcelableExtra("payinfo");
        Intent result = new Intent();
        result.putExtra("pay_result", sAnswerPaid ? 1 : 2);
        result.putExtra("pay_msg", sAnswerPaid ? "支付成功" : "支付未完成");
        result.putExtra("pay_outorderid", "BT" + payInfo.getOrderId());
        // Channel codes: 3 for WeChat orders, 2 for the others.
        result.putExtra("pay_type", payType == 33 || payType == 38 ? 3 : 2);
        setResult(RESULT_OK, result);
        finish();
    }
}
