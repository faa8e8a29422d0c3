/*
 * Process-wide singleton. init writes the params, and the config reply fills the two config parts.
 * Readers such as PayChannelUtils and FeatureHelper treat a null part as everything off.
 */
package com.brivivia.sdk.common.core;

import com.brivivia.sdk.api.SdkParams;
import com.brivivia.sdk.common.entity.ChlConfInfo;
import com.brivivia.sdk.common.entity.OtherConfigInfo;

import org.json.JSONObject;

/**
 * The params the game gave to init and the SDK config the backend sent for them.
 */
public class SdkGlobalConfig {

    private static final SdkGlobalConfig INSTANCE = new SdkGlobalConfig();

    private SdkParams sdkParams;
    private ChlConfInfo channelConfig;
    private OtherConfigInfo otherConfig;

    public static SdkGlobalConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Each update replaces both parts. A part missing from the reply becomes null, which wipes
     * whatever an earlier update stored.
     */
    public void update(JSONObject data) {
        JSONObject channel = data.optJSONObject("channel");
        JSONObject other = data.optJSONObject("other");
        channelConfig = channel != null ? new ChlConfInfo(channel) : null;
        otherConfig = other != null ? new OtherConfigInfo(other) : null;
    }

    public SdkParams getSdkParams() {
        return sdkParams;
    }

    public void setSdkParams(SdkParams sdkParams) {
        this.sdkParams = sdkParams;
    }

    public ChlConfInfo getChannelConfig() {
        return channelConfig;
    }

    public OtherConfigInfo getOtherConfig() {
        return otherConfig;
    }
}
