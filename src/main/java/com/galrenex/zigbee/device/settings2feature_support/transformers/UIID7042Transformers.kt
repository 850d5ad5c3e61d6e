/*
 * Marks light-threshold support when any calibration capability carries both a min_level and a
 * max_level setting.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

class UIID7042Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        for (capabilityItem in capabilities) {
            // Items without settings are skipped. The flag is only ever set to true, so a device
            // lacking both levels leaves the key absent instead of false.
            val settings = capabilityItem.settings ?: continue

            if (capabilityItem.capability == CapabilityMap.calibration.name) {
                val minLevel = settings["min_level"]
                val maxLevel = settings["max_level"]
                if (minLevel != null && maxLevel != null) {
                    websocketParams["isSupportLightThreshold"] = true
                }
            }
        }
    }

}
