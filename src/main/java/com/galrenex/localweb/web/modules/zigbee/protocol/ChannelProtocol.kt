package com.galrenex.localweb.web.modules.zigbee.protocol

import com.galrenex.localweb.web.util.requireInt
import kotlinx.serialization.json.JsonObject

/**
 * JsonObject → [ChannelSwitchRequest]。
 */
fun JsonObject.toChannelSwitchRequest() = ChannelSwitchRequest(
    channel = requireInt("channel"),
)

/** Zigbee 信道号→频率范围（MHz），返回 (start, end) */
fun zigbeeChannelFreq(channel: Int): Pair<Int, Int> {
    // Zigbee channels are 5 MHz apart from channel 11, e.g. 11 → 2404..2406 and 26 → 2479..2481.
    val offset = (channel - 11) * 5
    return (offset + 2404) to (offset + 2406)
}

/** 2.4G WiFi 信道号→频率范围（MHz），返回 (start, end) */
fun wifiChannelFreq(channel: Int): Pair<Int, Int> {
    // Each WiFi channel spans 22 MHz, e.g. 1 → 2401..2423 and 6 → 2426..2448.
    val offset = (channel - 1) * 5
    return (offset + 2401) to (offset + 2423)
}

/** 中心频率（MHz）→ 2.4G WiFi 信道号，不在 1..13 内返回 null */
fun wifiFreqToChannel(freq: Int): Int? {
    // Rounds to the nearest channel, e.g. 2437 → 6; 2484 gives 15, so it returns null.
    val ch = ((freq - 2412) / 5.0).let { Math.round(it).toInt() } + 1
    return if (ch in 1..13) ch else null
}
