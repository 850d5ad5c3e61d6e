/*
 * Reports isSupportFullCompTime for firmware 1.0.6 or later on any model; older firmware gets null
 * because takeIf drops the negative comparison.
 */
package com.galrenex.zigbee.device.feature_support

import com.galrenex.common.utils.VersionUtils

class UIID7034FeatureConfig : ISubDeviceFeatureConfig {
    override fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any>? {
        return VersionUtils.compareVersionStr(fwVersion, "1.0.6").takeIf { it >= 0 }
            ?.let {
                mapOf(
                    "isSupportFullCompTime" to true,
                )
            }
    }
}
