/*
 * Small static helpers for text, sizes and money, where money moves between int cents and
 * two-decimal yuan strings.
 */
package com.brivivia.sdk.common.utils;

import android.content.Context;
import android.text.Html;

import com.brivivia.framework.utils.ContextUtil;

import java.util.Locale;

public class UiUtils {

    public static CharSequence formatText(String html) {
        return Html.fromHtml(html);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dp * ContextUtil.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatYuan(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    public static int parseCents(String yuan) {
        // Math.round absorbs binary error: "19.99" times 100 is 1998.9999999999998, which rounds
        // to 1999. Unparseable or null text throws from parseDouble.
        return (int) Math.round(Double.parseDouble(yuan) * 100);
    }

    public static String getResString(int resId) {
        return ContextUtil.getContext().getString(resId);
    }
}
