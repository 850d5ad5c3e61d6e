/*
 * Looks up the HA-to-Matter sync service and queries all its HA integrations. Each one becomes a
 * status JSON object, and the objects are pushed over WebSocket as "deviceList" under the
 * AUTH_DEVICES_NOTIFY action. Any exception, including a missing service, is caught and logged, so
 * callers never see a failure.
 */
package com.galrenex.localweb.web.modules.ha.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.modules.ha.protocol.buildAuthDeviceStatusJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

private const val TAG = "HAModule.authDevicesNotify"

/**
 * Sends the current list of authorized devices over WebSocket.
 *
 * @param sessionId optional target session ID
 */
suspend fun authDevicesNotify(sessionId: String? = null) {
    try {
        // error() throws IllegalStateException when the service is absent; the catch below logs it
        // and nothing is sent.
        val syncService = ServiceManager.syncHAToMatterService ?: error("找不到 syncHAToMatterService")
        val authDevices = syncService.queryAllHAIntegration()

        // orEmpty turns a null query result into an empty list, so the notification still goes out
        // with an empty deviceList.
        val deviceList = authDevices.orEmpty().map { buildAuthDeviceStatusJsonObject(it) }
        val jsonObject = Json.encodeToJsonElement(
            mapOf(
                "deviceList" to deviceList
            )
        ).jsonObject

        WsSessionManager.notify(HAActions.AUTH_DEVICES_NOTIFY, jsonObject, sessionId = sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
