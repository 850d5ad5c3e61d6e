/*
 * Uses the same three keys as the 7047 config, with a 1.0.9 threshold and the SWV-ZF2 model
 * family. Flags come back false rather than absent, so firmware 1.0.8 on SWV-ZF2 gives
 * isImperialGal false and isSupportVolume true.
 */
package com.galrenex.zigbee.device.feature_support

import com.galrenex.common.utils.VersionUtils

class UIID7048FeatureConfig : ISubDeviceFeatureConfig {

    override fun getFeatureSupport(
        fwVersion: String,
        productModel: String,
    ): Map<String, Any> {
        val modelList = listOf("SWV-ZF2E", "SWV-ZF2U", "SWV-ZF2")
        return mutableMapOf<String, Any>().apply {
            putAll(
                mapOf(
                    "isImperialGal" to (VersionUtils.compareVersionStr(
                        fwVersion,
                        "1.0.9"
                    ) >= 0),
                    "isSupportVolume" to modelList.contains(productModel),
                    "availablePlanCount" to 6
                )
            )
        }
    }

}
