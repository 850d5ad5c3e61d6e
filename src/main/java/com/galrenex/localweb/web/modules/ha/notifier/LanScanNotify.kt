/*
 * Reports HA services found on the LAN. Each HAServiceInfo becomes a map holding only its name and
 * ip. The maps are wrapped as "deviceList" and sent under LAN_SCAN_NOTIFY with notify's default
 * session argument.
 */
package com.galrenex.localweb.web.modules.ha.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.model.HAServiceInfo
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ha.HAActions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

private const val TAG = "HAModule.lanScanNotify"

suspend fun lanScanNotify(haList: List<HAServiceInfo>) {
    try {
        // An empty haList still sends a notification, with an empty deviceList.
        val deviceList = haList.map { mapOf("name" to it.name, "ip" to it.ip) }
        val jsonObject = Json.encodeToJsonElement(
            mapOf(
                "deviceList" to deviceList
            )
        ).jsonObject
        WsSessionManager.notify(HAActions.LAN_SCAN_NOTIFY, jsonObject)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
