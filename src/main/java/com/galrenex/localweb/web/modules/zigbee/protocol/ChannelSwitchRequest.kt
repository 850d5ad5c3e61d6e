package com.galrenex.localweb.web.modules.zigbee.protocol

/**
 * 切换协调器信道请求。
 */
data class ChannelSwitchRequest(
    val channel: Int,
)
