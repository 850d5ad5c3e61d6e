/*
 * Sends the full device list as a JSON object with one deviceList array. It goes to every session,
 * or only to the given session when sessionId is not null.
 */
package com.galrenex.localweb.web.modules.remote.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.modules.remote.protocol.buildRemoteDeviceList
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * 推送设备列表全量更新通知（remote.devicesNotify）。
 * 通过 WebSocket broadcast 推送到所有在线会话。
 * @param sessionId 若指定，仅发给该会话
 */
suspend fun devicesNotify(sessionId: String? = null) {
    val devices = buildRemoteDeviceList()
    Logger.d("RemoteModule", "pushing devicesNotify, count=${devices.size}")
    // The array keeps the order of the built list, and an empty list still sends an empty
    // deviceList array.
    val deviceListJson = buildJsonArray { devices.forEach { add(it.toJson()) } }
    WsSessionManager.notify(
        action = RemoteActions.DEVICES_NOTIFY,
        data = buildJsonObject { put("deviceList", deviceListJson) },
        needAuth = true,
        sessionId = sessionId
    )
}
