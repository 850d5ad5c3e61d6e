/*
 * Writes isSupportBattery on every call and writes coUnit only for devices that have a coNumeric
 * capability.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * 分动：
 * 1. 是否支持电池电量
 * 2. CO浓度单位
 */
class UIID7037Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        // 是否支持电池电量
        websocketParams["isSupportBattery"] = capabilities.any { it.capability == CapabilityMap.battery.name }

        // CO浓度单位
        val coNumericSettings = capabilities.firstOrNull { it.capability == CapabilityMap.coNumeric.name }?.settings
        if (coNumericSettings != null) {
            // A missing unit property becomes an empty string, so coUnit is still sent once
            // coNumeric exists.
            val unit = coNumericSettings.safeGetSettingsPropertyValue("unit")?.toString() ?: ""
            websocketParams["coUnit"] = unit
        }
    }
}
