/*
 * Converts electric-power settings into WebSocket parameters in the caller's map, in three steps.
 * First, the upload-threshold lists are copied unchanged. Second, the run-completion fields are
 * written flat into the map. Third, the maintenance-reminder fields are nested under
 * "maintenance". Each step skips values that are missing or of the wrong type, so only the fields
 * that are present get written. Both public entry points run the same three steps in the same
 * order.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "electricPower"

/**
 * With a scale of 1 this only truncates to a whole number before the callers divide by 100. For
 * example, 1234.7 gives 1234, which becomes 12.34f.
 */
private fun Number.toThresholdInt(scale: Int): Int = (this.toFloat() * scale).toInt()

private fun transformUploadThresholdNode(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不是 Map")
        return
    }
    // The greaterThan list goes to sceneMinPow and lessThan goes to sceneMaxPow. Neither list is
    // scaled, and an empty list is still copied.
    val value = settings.safeGetSettingsPropertyValue("uploadThresholdNode")
    if (value !is Map<*, *>) {
        Logger.e(TAG, "uploadThresholdNode 不是 Map")
        return
    }
    val greaterThanValue = value["greaterThan"] as? List<*>
    val lessThanValue = value["lessThan"] as? List<*>

    greaterThanValue?.let {
        websocketParams.putAll(
            mapOf("sceneMinPow" to it),
        )
    }
    lessThanValue?.let {
        websocketParams.putAll(mapOf("sceneMaxPow" to it))
    }
}

private fun transformRunCompletionScene(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    // Unlike the upload-threshold step, a non-Map settings value returns without logging.
    if (settings !is Map<*, *>) {
        return
    }
    val completionScene =
        settings.safeGetSettingsPropertyValue("runCompletionScene") as? Map<*, *> ?: return
    val sceneParams = mutableMapOf<String, Any?>()

    (completionScene["runCompletionAlert"] as? Boolean)?.let {
        sceneParams["cycleAlert"] = it
    }
    (completionScene["autoPowerOffAfterAlert"] as? Boolean)?.let {
        sceneParams["cycleEndOff"] = it
    }
    (completionScene["standbyPowerThreshold"] as? Number)?.let {
        sceneParams["standByPower"] = it.toThresholdInt(1) / 100.0f
    }
    (completionScene["standbyPowerDuration"] as? Number)?.let {
        // Truncated to Int with no scaling.
        sceneParams["standByDuration"] = it.toInt()
    }

    if (sceneParams.isNotEmpty()) {
        websocketParams.putAll(sceneParams)
    }
}

private fun transformMaintenanceReminderScene(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        return
    }
    val maintenanceScene =
        settings.safeGetSettingsPropertyValue("maintenanceReminderScene") as? Map<*, *>
            ?: return
    val sceneParams = mutableMapOf<String, Any?>()

    (maintenanceScene["maintenanceReminder"] as? Boolean)?.let {
        sceneParams["alert"] = it
    }
    (maintenanceScene["considerPowerAbove"] as? Number)?.let {
        sceneParams["power"] = it.toThresholdInt(1) / 100.0f
    }
    (maintenanceScene["setMaintenanceInterval"] as? Number)?.let {
        // Integer division by 60 truncates toward zero, so 150 gives 2. A negative value such as
        // -90 gives -1, which is clamped to 0.
        sceneParams["time"] = (it.toInt() / 60).coerceAtLeast(0)
    }

    if (sceneParams.isNotEmpty()) {
        // The nested map is added only when at least one field was present.
        websocketParams["maintenance"] = sceneParams
    }
}

/**
 * 转换电量相关的 MQTT 数据到 WebSocket 格式
 */
fun transformElectricPowerMqttCapability2WebSocket(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    transformUploadThresholdNode(websocketParams, settings)
    transformRunCompletionScene(websocketParams, settings)
    transformMaintenanceReminderScene(websocketParams, settings)
}

/**
 * 转换 7054 电量相关的 MQTT 数据到 WebSocket 格式
 */
fun transform7054ElectricPowerMqttCapability2WebSocket(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    // Same steps as transformElectricPowerMqttCapability2WebSocket.
    transformUploadThresholdNode(websocketParams, settings)
    transformRunCompletionScene(websocketParams, settings)
    transformMaintenanceReminderScene(websocketParams, settings)
}
