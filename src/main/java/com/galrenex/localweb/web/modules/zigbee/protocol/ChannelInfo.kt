/*
 * Holds one channel usage record and converts it to a JSON object whose four keys are the same as
 * its field names.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 信道使用情况信息。
 */
data class ChannelInfo(
    val from: Int,
    val to: Int,
    val energy: Double,
    val channel: Int
) {
    fun toJson() = buildJsonObject {
        put("from", from)
        put("to", to)
        put("energy", energy)
        put("channel", channel)
    }
}
