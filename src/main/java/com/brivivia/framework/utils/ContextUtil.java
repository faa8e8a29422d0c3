/*
 * Holds one static context. The last init call wins, and getContext returns null until init has
 * run.
 */
package com.brivivia.framework.utils;

import android.content.Context;

/**
 * Keeps the application context for the helpers that are called without one.
 */
public class ContextUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
