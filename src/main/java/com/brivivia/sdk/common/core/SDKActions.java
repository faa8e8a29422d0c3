/*
 * Holds the action string for the user-info-changed broadcast.
 */
package com.brivivia.sdk.common.core;

public class SDKActions {

    public static final String USER_INFO_CHANGED = "com.brivivia.sdk.action.USER_INFO_CHANGED";
}
