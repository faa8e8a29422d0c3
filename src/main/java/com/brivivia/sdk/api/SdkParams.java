/*
 * Holds the values the game passes to BTGoSDK.init. SdkGlobalConfig keeps them for the config and
 * login requests and for the orientation of the SDK screens.
 */
package com.brivivia.sdk.api;

public class SdkParams {

    /**
     * Sent as appId in requests. Sign-in sends 0 when init has not run.
     */
    private int appId;
    private String appKey;
    /**
     * 0 landscape, 1 portrait, as ActivityInfo.SCREEN_ORIENTATION_*; applied to the SDK's screens.
     */
    private int orientation;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
