/*
 * Reports BLE OTA support only for model SNZT-03P; every other model, at any firmware, gets null.
 */
package com.galrenex.zigbee.device.feature_support

class UIID7055FeatureConfig: ISubDeviceFeatureConfig {

    override fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any>? {
        return when (productModel) {
            "SNZT-03P" -> mapOf(
                "isSupportBLEOta" to true
            )
            else -> null
        }
    }
}
