/*
 * Maps startup-delay settings to the WebSocket keys width and enableDelay, either as flat keys or
 * merged into the per-outlet "configure" list held by DeviceStatusManager. The per-outlet path
 * finds the Zigbee device by MAC and counts its toggleStartup capabilities. It then patches the
 * entry for one outlet in the stored list and hands the result to ConfigurationValidator together
 * with websocketParams.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.ConfigurationValidator
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformStartupSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings !is Map<*, *>) return

    val delay = settings.safeGetSettingsPropertyValue("delay") as? Number
    val delayEnable = settings.safeGetSettingsPropertyValue("delayEnable") as? Boolean

    delay?.let {
        // toInt drops any fraction, so a delay of 2.7 is sent as 2.
        websocketParams["width"] = it.toInt()
    }

    delayEnable?.let {
        websocketParams["enableDelay"] = if (it) 1 else 0
    }
}

fun transformDelayToggleStartupSettings(
    name: String,
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(subDevice.mac)

    // Nothing happens when no device matches the MAC or it has no capabilities. The return
    // statements inside this block exit the whole function, not just the block.
    zigbeeDevice?.rawMessage?.capabilities?.let { capabilities ->
        val similarCapabilities = capabilities.filter { cap ->
            cap.capability == CapabilityMap.toggleStartup.name
        }

        if (settings !is Map<*, *>) return

        val delay = settings.safeGetSettingsPropertyValue("delay") as? Number
        val delayEnable = settings.safeGetSettingsPropertyValue("delayEnable") as? Boolean

        // Both fields are required on this path, and if either is missing the stored configuration
        // is left as it was.
        if (delay == null || delayEnable == null) return

        val existingConfig = (DeviceStatusManager.getStatusProperty(
            subDevice.deviceid,
            "configure"
        ) as? List<*>) ?: emptyList<Any>()

        // Outlets in the configuration are zero-based
        val outlet = (name.toIntOrNull() ?: 1) - 1
        val newDelay = delay.toInt()
        val newDelayEnable = if (delayEnable) 1 else 0

        // A name of "2" gives outlet 1, and a name that is not a number falls back to outlet 0. A
        // stored entry without an outlet number counts as outlet 0. The matching entry keeps its
        // other keys and only width and enableDelay change. If no entry matches, a new entry with
        // just outlet, width and enableDelay is appended.
        val updatedConfig = existingConfig.toMutableList().apply {
            val targetIndex = indexOfFirst { item ->
                val itemMap = item as Map<*, *>
                ((itemMap["outlet"] as? Number)?.toInt() ?: 0) == outlet
            }

            if (targetIndex != -1) {
                val targetItem = get(targetIndex) as Map<*, *>
                val updatedItem = targetItem.toMutableMap().apply {
                    put("width", newDelay)
                    put("enableDelay", newDelayEnable)
                }
                set(targetIndex, updatedItem)
            } else {
                add(mapOf("outlet" to outlet, "width" to newDelay, "enableDelay" to newDelayEnable))
            }
        }

        // The validator receives the patched list, the count of toggleStartup capabilities as the
        // expected size, and the keys each entry is checked for.
        ConfigurationValidator.validateAndUpdateConfiguration(
            updatedConfig = updatedConfig as List<Map<String, Any>>,
            expectedSize = similarCapabilities.size,
            requiredKeys = listOf("startup", "enableDelay"),
            deviceId = subDevice.deviceid,
            propertyName = "configure",
            webSocketParams = websocketParams as MutableMap<String, Any>
        )
    }
}
