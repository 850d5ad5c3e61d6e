/*
 * Copies upload voltage thresholds from settings.uploadThresholdNode into the WebSocket
 * parameters. The greaterThan list becomes uploadVoltageUp and the lessThan list becomes
 * uploadVoltageDown.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "voltage"

fun transformVoltageMqttCapability2WebSocket(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不是 Map")
        return
    }

    val uploadThresholdNode = settings
        .safeGetSettingsPropertyValue("uploadThresholdNode")

    val uploadThresholdSettings =
        uploadThresholdNode as? Map<*, *> ?: return

    val greaterThan = uploadThresholdSettings["greaterThan"] as? List<*>
    val lessThan = uploadThresholdSettings["lessThan"] as? List<*>

    val uploadVoltageConfig = mutableMapOf<String, Any>()

    // Missing, non-list or empty lists are left out, so any existing keys in websocketParams keep
    // their values. If both lists are absent, nothing is written.
    if (!greaterThan.isNullOrEmpty()) {
        uploadVoltageConfig["uploadVoltageUp"] = greaterThan
    }

    if (!lessThan.isNullOrEmpty()) {
        uploadVoltageConfig["uploadVoltageDown"] = lessThan
    }

    if (uploadVoltageConfig.isNotEmpty()) {
        websocketParams.putAll(uploadVoltageConfig)
    }
}
