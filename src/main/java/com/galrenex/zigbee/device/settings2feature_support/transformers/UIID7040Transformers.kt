/*
 * Writes isSupportStepper on every call, true when any capability is named stepper and false
 * otherwise.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

/**
 * 分动：是否支持步进
 */
class UIID7040Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        // With an empty capability list, any() gives false, so the key is still reported.
        websocketParams["isSupportStepper"] = capabilities.any { it.capability == CapabilityMap.stepper.name }
    }
}
