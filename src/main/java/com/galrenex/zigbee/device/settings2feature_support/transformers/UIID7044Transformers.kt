/*
 * Reports which smoke-alarm related capabilities a device lists and copies two settings values.
 * Four presence flags are always written as true or false. The alarm switch flag and the smoke
 * unit are read from the first matching capability and written only when that capability has
 * settings.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValue

class UIID7044Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        val isSupportSmokeValue = capabilities
            .any { it.capability == CapabilityMap.smokeNumeric.name }
        websocketParams["isSupportSmokeValue"] = isSupportSmokeValue

        val isSupportDetected = capabilities.any { it.capability == CapabilityMap.smoke.name }
        websocketParams["isSupportDetected"] = isSupportDetected

        val isSupportBattery =
            capabilities.any { it.capability == CapabilityMap.battery.name }
        websocketParams["isSupportBattery"] = isSupportBattery

        val isSupportAlarm = capabilities.any { it.capability == CapabilityMap.alarm.name }
        websocketParams["isSupportAlarm"] = isSupportAlarm

        capabilities.firstOrNull { it.capability == CapabilityMap.alarm.name }
            ?.let { capabilityItem ->
                val settings = capabilityItem.settings
                if (settings != null) {
                    // A missing or non-Boolean enable value yields false rather than leaving the
                    // key unset.
                    val isSupportSetAlarmSwitch =
                        settings.safeGetSettingsPropertyValue("enable") as? Boolean ?: false
                    websocketParams["isSupportSetAlarmSwitch"] = isSupportSetAlarmSwitch
                }
            }

        // Only the first smokeNumeric item is read; any later ones are ignored.
        capabilities.firstOrNull {
            it.capability == CapabilityMap.smokeNumeric.name
        }?.let { capabilityItem ->

            val settings = capabilityItem.settings
            if (settings != null) {
                // The unit value is turned into text with toString, and a null value becomes an
                // empty string.
                websocketParams["smokeUnit"] =
                    settings.safeGetSettingsPropertyValue("unit")?.toString().orEmpty()
            }
        }
    }

}
