/*
 * Answers feature switches from the stored other config. Before that config arrives, or when the
 * reply lacked it, simple mode reads as off.
 */
package com.brivivia.sdk.common.helper;

import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.entity.OtherConfigInfo;

public class FeatureHelper {

    /**
     * Simple mode, set in the SDK config, leaves the explanatory extras off the screens.
     */
    public static boolean isSimpleMode() {
        OtherConfigInfo config = SdkGlobalConfig.getInstance().getOtherConfig();
        return config != null && config.isSimpleMode();
    }
}
