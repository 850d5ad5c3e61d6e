/*
 * Copies energy upload thresholds and, for the 7054 variant, the energy-recorder scene into
 * WebSocket params. Each missing or wrong-typed node is logged and skipped.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "powerConsumption"

/**
 * Once the upload node is a map, both keys are always written, and absent or non-list day/month
 * values become empty lists.
 */
private fun transformUploadThresholdNode(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }


    val uploadThresholdNode = settings.safeGetSettingsPropertyValue("uploadThresholdNode")
    if (uploadThresholdNode !is Map<*, *>) {
        Logger.e(TAG, "uploadThresholdNode 不为 Map")
        return
    }

    val uploadDayKwh = uploadThresholdNode["dayKwh"] as? List<*> ?: emptyList<Any>()
    val uploadMonthKwh = uploadThresholdNode["monthKwh"] as? List<*> ?: emptyList<Any>()
    val upload = mapOf(
        "uploadDayKwh" to uploadDayKwh,
        "uploadMonthKwh" to uploadMonthKwh
    )
    websocketParams.putAll(upload)
}

fun transformPowerConsumptionMqttCapability2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) =
    transformUploadThresholdNode(websocketParams, settings)

fun transform7054PowerConsumptionMqttCapability2WebSocket(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    // Runs first and on its own, so a missing upload node is logged but does not stop the scene
    // part. Non-map settings are logged twice.
    transformUploadThresholdNode(websocketParams, settings)
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    val energyRecorderScene = settings.safeGetSettingsPropertyValue("energyRecorderScene")
    if (energyRecorderScene !is Map<*, *>) {
        Logger.e(TAG, "energyRecorderScene 不为 Map")
        return
    }


    // The defaults are "stop" and 86340 seconds, which toHHmm renders as "23:59".
    val oneKwh = energyRecorderScene["energyRecorderSwitch"] as? String ?: "stop"
    val autoStop = (energyRecorderScene["autoStopTime"] as? Number)?.toLong() ?: 86340L
    val energyRecorderScene2WebSocket = mapOf(
        "oneKwh" to oneKwh,
        "autoStop" to autoStop.toHHmm()
    )
    websocketParams.putAll(energyRecorderScene2WebSocket)
}

/**
 * Renders seconds as hours and minutes and drops leftover seconds, so 3725 gives "01:02". Hours do
 * not wrap, so 90000 gives "25:00".
 */
fun Long.toHHmm(): String {
    val hours = this / 3600
    val minutes = this % 3600 / 60
    return String.format("%02d:%02d", hours, minutes)
}
