/*
 * Always writes isSupportReverseKwh as a boolean, so the key is reported as false as well as true.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

/**
 * 分动：是否支持逆变
 */
class UIID7032Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>,
    ) {
        val powerExported = capabilities.firstOrNull { it.capability == CapabilityMap.powerExported.name }
        // True exactly when some capability is named powerExported. Its settings are not read.
        websocketParams["isSupportReverseKwh"] = powerExported != null
    }
}
