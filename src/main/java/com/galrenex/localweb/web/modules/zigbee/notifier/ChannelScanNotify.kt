/*
 * Builds one JSON payload with the current channel, recommended channel and scanned channel list
 * for both Zigbee and WiFi, and sends it through WsSessionManager under the channel-scan action,
 * with each ChannelInfo turned into JSON by its own toJson.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.ChannelInfo
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Push the scanned Zigbee and WiFi channel lists together.
 */
suspend fun channelScanNotify(
    zigbeeCurrentChannel: Int,
    zigbeeRecommendChannel: Int,
    zigbeeChannelList: List<ChannelInfo>,
    wifiCurrentChannel: Int,
    wifiRecommendChannel: Int,
    wifiChannelList: List<ChannelInfo>,
) {
    WsSessionManager.notify(
        ZigbeeActions.CHANNEL_SCAN_NOTIFY,
        buildJsonObject {
            put("zigbeeCurrentChannel", zigbeeCurrentChannel)
            put("zigbeeRecommendChannel", zigbeeRecommendChannel)
            // Lists keep the caller's order, and an empty list is sent as an empty JSON array, so
            // the key is never left out.
            put("zigbeeChannelList", buildJsonArray { zigbeeChannelList.forEach { add(it.toJson()) } })
            put("wifiCurrentChannel", wifiCurrentChannel)
            put("wifiRecommendChannel", wifiRecommendChannel)
            put("wifiChannelList", buildJsonArray { wifiChannelList.forEach { add(it.toJson()) } })
        },
        true,
        null,
    )
}
