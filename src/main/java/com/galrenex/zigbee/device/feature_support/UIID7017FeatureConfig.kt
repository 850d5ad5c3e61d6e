/*
 * Returns flags only for listed models, in firmware tiers: 1.4.0 or later adds three flags, and
 * 1.4.4 or later also adds isSupportSmartTemControl.
 */
package com.galrenex.zigbee.device.feature_support

import com.galrenex.common.utils.VersionUtils

/**
 * @Description: UIID7017，按固件版本及机型返回支持的功能，无支持项时返回null
 */
class UIID7017FeatureConfig : ISubDeviceFeatureConfig {
    override fun getFeatureSupport(fwVersion: String, productModel: String): Map<String, Any>? {
        // Matching uses exact string equality, so a model must equal an entry character for
        // character.
        val modelList = listOf(
            "TRVZB", "CK-MG22-TRVZB-01", "CK-MG22-TRVZB-01(7017)", "CK-MG22-Z310SE0P-1(7017)",
            "CK-MG22-Z310SE0P-1(7017)", "CK-MG22-Z310SE0P-2(7017)", "CK-MG22-Z310SE0P-3(7017)",
            "CK-MG22-Z310SE0P-4(7017)", "CK-MG22-Z310SE0P-5(7017)"
        )

        // takeIf turns an empty map into null, so firmware 1.3.9 or an unlisted model gives null
        // rather than an empty map.
        return mutableMapOf<String, Any>().apply {
            if (VersionUtils.compareVersionStr(
                    fwVersion, "1.4.0"
                ) >= 0
                && modelList.contains(productModel)
            ) {
                putAll(
                    mapOf(
                        "isSupportBoost" to true,
                        "isSupportTimerMode" to true,
                        "isSupportDirection" to true
                    )
                )
            }

            // This check stands apart from the one above, so a listed model at 1.4.4 gets four
            // flags and at 1.4.2 gets three.
            if (VersionUtils.compareVersionStr(
                    fwVersion, "1.4.4"
                ) >= 0 && modelList.contains(productModel)
            ) {
                put("isSupportSmartTemControl", true)
            }
        }.takeIf { it.isNotEmpty() }
    }
}
