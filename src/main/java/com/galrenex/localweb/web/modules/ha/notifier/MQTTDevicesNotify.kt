/*
 * Queries the sync-to-HA service for devices supported under "HA" and converts each one with
 * buildMQTTDeviceJsonObject. The results are pushed as "deviceList" under MQTT_DEVICES_NOTIFY.
 * Encoding uses a shared file-level Json instance, which getJson also exposes to other callers.
 */
package com.galrenex.localweb.web.modules.ha.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.modules.ha.protocol.buildMQTTDeviceJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

private const val TAG = "HAModule.mqttDevicesNotify"

/**
 * Setting explicitNulls to false leaves null-valued properties out when encoding, and
 * ignoreUnknownKeys lets decoding skip unexpected fields.
 */
private val json = Json {
    explicitNulls = false
    ignoreUnknownKeys = true
}

fun getJson(): Json = json

/**
 * Sends the list of devices supported for HA sync over WebSocket.
 *
 * @param sessionId The optional target session ID.
 */
suspend fun mqttDevicesNotify(sessionId: String? = null) {
    try {
        val service = ServiceManager.syncToHAService ?: error("找不到 syncToHAService")

        val supportedDevices = service.queryHASupportDevice("HA")

        // mapNotNull drops devices for which the builder returns null, so the list may be shorter
        // than the query result.
        val deviceList = supportedDevices.orEmpty().mapNotNull { buildMQTTDeviceJsonObject(it) }
        val jsonObject = getJson().encodeToJsonElement(
            mapOf(
                "deviceList" to deviceList
            )
        ).jsonObject

        WsSessionManager.notify(HAActions.MQTT_DEVICES_NOTIFY, jsonObject, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
