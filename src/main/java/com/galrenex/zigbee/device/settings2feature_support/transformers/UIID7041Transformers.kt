/*
 * Derives two entries for the websocket parameters from the capability list: an illumination unit
 * label and whether a battery capability is present. The unit comes from the first illumination
 * capability, preferring a top-level unit setting over the unit inside its range map.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.MapUtils
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValue

class UIID7041Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        // Only the first illumination entry is read. If none exists or its settings are null, the
        // illuminationUnit key is left unset rather than written empty.
        capabilities
            .firstOrNull { it.capability == CapabilityMap.illumination.name }
            ?.let { capabilityItem ->

                val settings = capabilityItem.settings
                if (settings != null) {
                    val paramIlluminationUnit =
                        settings.safeGetSettingsPropertyValue("illuminationUnit")
                    val paramIlluminationRange =
                        settings.safeGetSettingsPropertyValue("illuminationRange")
                    val illuminationRange =
                        MapUtils.safeCastToMapStringAny(paramIlluminationRange)
                    val illuminationUnit = illuminationRange?.get("unit")

                    // A top-level "lx" wins. Otherwise the range unit is normalized, so "lx" or
                    // "lux" both give "lux", and anything else, including a missing range map,
                    // gives "".
                    websocketParams["illuminationUnit"] = when {
                        paramIlluminationUnit == "lx" -> "lux"
                        illuminationUnit == "lx" -> "lux"
                        illuminationUnit == "lux" -> "lux"
                        else -> ""
                    }
                }
            }

        // Written on every call, false when no battery capability is listed.
        capabilities.any {
            it.capability == CapabilityMap.battery.name
        }.let {
            websocketParams["isSupportBattery"] = it
        }
    }

}
