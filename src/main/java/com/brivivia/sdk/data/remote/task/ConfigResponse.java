/*
 * Reads the optional subsidyConfig object from an answer's data; getSubsidyConfig is null when the
 * answer has none, so callers must check for null.
 */
package com.brivivia.sdk.data.remote.task;

import com.brivivia.sdk.common.entity.SubsidyConfig;

import org.json.JSONObject;

/**
 * Answer of the pay amount request.
 */
public class ConfigResponse {

    private final SubsidyConfig subsidyConfig;

    public ConfigResponse(JSONObject data) {
        JSONObject subsidy = data.optJSONObject("subsidyConfig");
        subsidyConfig = subsidy != null ? new SubsidyConfig(subsidy) : null;
    }

    public SubsidyConfig getSubsidyConfig() {
        return subsidyConfig;
    }
}
