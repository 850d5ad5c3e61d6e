/*
 * Sends the whole Zigbee device list as a deviceList array inside one JSON object and passes
 * sessionId through to WsSessionManager.notify.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.utils.VersionUtils
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.buildDeviceList
import com.galrenex.localweb.web.modules.zigbee.protocol.buildRelayDeviceObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Push the Zigbee device list.
 */
suspend fun devicesNotify(
    zigbeeService: IZigbeeService?,
    sessionId: String? = null,
) {
    val deviceList = buildDeviceList(zigbeeService)
    // The logged count covers only buildDeviceList's entries, not any relay object added below.
    Logger.d("ZigbeeModule", "pushing devicesNotify, count=${deviceList.size}")
    // Include the relay device for 278
    val arrayBuilder = buildJsonArray {
        deviceList.forEach { item -> add(item.toJson()) }
        // When is278() is true, the relay object comes after every listed device, so the array
        // sent is one longer than the logged count.
        if (VersionUtils.is278()) {
            add(buildRelayDeviceObject().toJson())
        }
    }

    val data = buildJsonObject {
        put("deviceList", arrayBuilder)
    }
    WsSessionManager.notify(
        ZigbeeActions.DEVICES_NOTIFY,
        data,
        true,
        sessionId = sessionId,
    )
}
