/*
 * Never returns null: the map always holds three entries, isImperialGal from a check against
 * firmware 1.1.0, isSupportVolume for SWV-ZFU or SWV-ZFE, and availablePlanCount fixed at 6.
 */
package com.galrenex.zigbee.device.feature_support

import com.galrenex.common.utils.VersionUtils

class UIID7047FeatureConfig : ISubDeviceFeatureConfig {

    override fun getFeatureSupport(
        fwVersion: String,
        productModel: String,
    ): Map<String, Any> {
        val modelList = listOf("SWV-ZFU", "SWV-ZFE")
        return mutableMapOf<String, Any>().apply {
            putAll(
                mapOf(
                    "isImperialGal" to (VersionUtils.compareVersionStr(
                        fwVersion, "1.1.0"
                    ) >= 0),
                    "isSupportVolume" to modelList.contains(productModel),
                    "availablePlanCount" to 6
                )
            )
        }
    }

}
