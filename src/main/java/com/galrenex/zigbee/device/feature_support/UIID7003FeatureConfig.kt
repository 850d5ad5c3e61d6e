/*
 * Reports BLE OTA support only for product model SNZT-04P and returns null for every other model,
 * whatever the firmware version.
 */
package com.galrenex.zigbee.device.feature_support

class UIID7003FeatureConfig : ISubDeviceFeatureConfig {

    override fun getFeatureSupport(
        fwVersion: String,
        productModel: String,
    ): Map<String, Any>? {
        return when (productModel) {
            "SNZT-04P" -> mapOf(
                "isSupportBLEOta" to true,
            )
            else -> null
        }

    }
}
