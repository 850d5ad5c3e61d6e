/*
 * Dispatches a capability name to its settings transform, which writes into websocketParams.
 * Unknown capabilities do nothing, and subDevice is never read.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.service_manager.SubDevice

/**
 * "thermostat" passes a factor of 10, so an overheat threshold of 45 is written as 450.
 */
fun handelTransformMqttSetting2WebSocket(
    capability: String,
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any?>,
    settings: Map<String, Any?>?
) = when (capability) {
    "thermostat" -> transformOverheatProtectionSettings(websocketParams, settings, 10f)
    "screen-brightness" -> transformScreenBrightnessSettings(websocketParams, settings)
    "presence-sensing" -> transformPresenceSensingSettings(websocketParams, settings)
    else -> Unit
}
