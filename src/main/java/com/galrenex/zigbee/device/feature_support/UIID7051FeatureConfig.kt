/*
 * Returns detectInterval 50 and detectDistance 400 for every device, ignoring both firmware
 * version and model.
 */
package com.galrenex.zigbee.device.feature_support

class UIID7051FeatureConfig : ISubDeviceFeatureConfig {
    override fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any> {
        return mapOf(
            "detectInterval" to 50,
            "detectDistance" to 400
        )
    }
}
