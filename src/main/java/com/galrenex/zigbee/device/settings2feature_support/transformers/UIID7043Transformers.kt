/*
 * Walks every capability that has settings and writes support flags and configuration maps into
 * the websocket parameters. Simple capabilities only set a flag to true. Thermostat entries are
 * split by item name into a work-state flag and a supported-mode list. Temperature calibration and
 * target setpoint ranges are scaled by a fixed factor. Keys are never set to false, and a later
 * matching item overwrites an earlier one's value.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer

class UIID7043Transformers : IFeatureSupportTransformer {

    /**
     * Multiplier applied to every min, max and step value, so a calibration range of -5 to 5 with
     * step 0.5 becomes -50, 50 and 5.
     */
    private val threshold = 10f

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        for (capabilityItem in capabilities) {
            val settings = capabilityItem.settings ?: continue
            val capability = capabilityItem.capability
            if (capability == CapabilityMap.battery.name) {
                websocketParams["isSupportBattery"] = true
            } else if (capability == CapabilityMap.windowDetection.name) {
                websocketParams["isSupportWindowOpen"] = true
            } else if (capability == CapabilityMap.childLock.name) {
                websocketParams["isSupportChildLock"] = true
            } else if (capability == CapabilityMap.thermostat.name) {
                if (capabilityItem.name == "adaptive-recovery-status") {
                    websocketParams["isSupportWorkState"] = true
                }
                if (capabilityItem.name == "thermostat-mode") {
                    // A missing supportedModes entry, or values that are not a List, abandons this
                    // item via continue without writing supportModeList.
                    val supportedModes = settings["supportedModes"] ?: continue

                    val map = mapOf(
                        "OFF" to "0",
                        "MANUAL" to "1",
                        "HEAT" to "2",
                        "COOL" to "3",
                        "FAN_ONLY" to "4",
                        "SLEEP" to "5"
                    )
                    // Each mode name is mapped to its code string, and any unknown name becomes
                    // "-1", so ["HEAT", "AUTO"] gives ["2", "-1"].
                    val supportModeList = (supportedModes.values as? List<*>)?.map {
                        map[it] ?: "-1"
                    } ?: continue
                    websocketParams["supportModeList"] = supportModeList
                }
            } else if (capability == CapabilityMap.temperature.name) {
                val temperatureCalibration = settings["temperatureCalibration"]
                if (temperatureCalibration != null) {
                    websocketParams["isSupportTempCorrection"] = true

                    // The support flag is set even when none of min, max or step is a Number. The
                    // config map is written only if at least one of them converted.
                    val tempCorrectionConfig = mutableMapOf<String, Any>()
                    (temperatureCalibration.min as? Number)?.let {
                        tempCorrectionConfig["min"] = it.toFloat() * threshold
                    }
                    (temperatureCalibration.max as? Number)?.let {
                        tempCorrectionConfig["max"] = it.toFloat() * threshold
                    }
                    (temperatureCalibration.step as? Number)?.let {
                        tempCorrectionConfig["step"] = it.toFloat() * threshold
                    }

                    if (tempCorrectionConfig.isNotEmpty()) {
                        websocketParams["tempCorrectionConfig"] = tempCorrectionConfig
                    }
                }
            } else if (capability == CapabilityMap.thermostatTargetSetpoint.name) {
                val temperatureRange = settings["temperatureRange"]
                if (temperatureRange != null) {
                    // Missing or non-numeric bounds fall back to 0, 100 and 0.1 before scaling, so
                    // an empty range yields min 0 and max 1000.
                    websocketParams["targetTempConfig"] = mapOf(
                        "min" to (((temperatureRange.min as? Number)?.toFloat() ?: 0f) * threshold),
                        "max" to (((temperatureRange.max as? Number)?.toFloat()
                            ?: 100f) * threshold),
                        "step" to (((temperatureRange.step as? Number)?.toFloat()
                            ?: 0.1f) * threshold),
                    )
                }
            }
        }
    }

}
