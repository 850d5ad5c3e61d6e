package com.galrenex.localweb.web.modules.zigbee.protocol

/**
 * 删除子设备请求。
 */
data class DelDevicesRequest(
    val serialNumbers: List<String>,
)
