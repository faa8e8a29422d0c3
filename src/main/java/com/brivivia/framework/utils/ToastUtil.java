/*
 * Shows a short toast through the context kept by ContextUtil.
 */
package com.brivivia.framework.utils;

import android.widget.Toast;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(ContextUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
