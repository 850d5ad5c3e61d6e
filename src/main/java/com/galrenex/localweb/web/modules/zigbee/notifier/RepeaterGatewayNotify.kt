/*
 * Sends whether a paired gateway exists, with its PAN ID and channel when they are known;
 * repeaterGatewayNotifySnapshot reads the paired-gateway data from the Zigbee service and passes
 * it to repeaterGatewayNotify.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun repeaterGatewayNotify(
    hasPairedGateway: Boolean,
    panID: String? = null,
    channel: Int? = null,
    sessionId: String? = null,
) {
    Logger.d("ZigbeeModule", "pushing repeaterGatewayNotify hasPairedGateway=$hasPairedGateway")
    WsSessionManager.notify(
        action = ZigbeeActions.REPEATER_GATEWAY_NOTIFY,
        data = buildJsonObject {
            put("hasPairedGateway", hasPairedGateway)
            // A paired gateway with no panID or channel is still sent with hasPairedGateway true
            // but no pairedGatewayInfo.
            if (hasPairedGateway && panID != null && channel != null) {
                put("pairedGatewayInfo", buildJsonObject {
                    put("panID", panID)
                    put("channel", channel)
                })
            }
        },
        true,
        sessionId = sessionId,
    )
}

suspend fun repeaterGatewayNotifySnapshot(sessionId: String? = null) {
    val zigbeeService = ServiceManager.zigbeeService
    val pairedGatewayData = zigbeeService?.getPairedGatewayData()
    // A missing service or null data gives hasPairedGateway false; a non-String panID or
    // non-Number channel becomes null, and a channel of 15.0 becomes 15.
    repeaterGatewayNotify(
        hasPairedGateway = pairedGatewayData != null,
        panID = pairedGatewayData?.get("panID") as? String,
        channel = (pairedGatewayData?.get("channel") as? Number)?.toInt(),
        sessionId = sessionId,
    )
}
