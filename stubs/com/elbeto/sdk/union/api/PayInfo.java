package com.elbeto.sdk.union.api;

/**
 * Stand-in for the union SDK's order: the game's server pay data and role.
 */
public class PayInfo extends RoleInfo {

    private String serverPayData;

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }
}
