/*
 * Fetches the local device list, builds a payload whose "devices" array holds each device's JSON
 * in fetched order, and pushes it through WsSessionManager as a notification that needs auth,
 * passing the optional session id through unchanged.
 */
package com.galrenex.localweb.web.modules.ewelink.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ewelink.EwelinkActions
import com.galrenex.localweb.web.modules.ewelink.protocol.fetchLocalEwelinkDevices
import com.galrenex.localweb.web.modules.ewelink.protocol.toJson
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

private const val TAG = "EwelinkModule.devicesNotify"

internal suspend fun devicesNotify(sessionId: SessionId? = null) {
    try {
        val localDevs = fetchLocalEwelinkDevices()
        Logger.d(TAG, "pushing devicesNotify, count=${localDevs.size}")

        val payload = buildJsonObject {
            put("devices", buildJsonArray {
                for (dev in localDevs) add(dev.toJson())
            })
        }
        WsSessionManager.notify(
            action = EwelinkActions.DEVICES_NOTIFY,
            data = payload,
            needAuth = true,
            sessionId = sessionId,
        )
    } catch (e: Exception) {
        // Any exception from the fetch, the JSON building or the push is only logged here, so the
        // caller never sees a failure and cannot retry from it.
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
