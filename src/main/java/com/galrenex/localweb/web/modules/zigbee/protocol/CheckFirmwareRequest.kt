package com.galrenex.localweb.web.modules.zigbee.protocol

/**
 * 检查固件更新请求。
 */
data class CheckFirmwareRequest(
    val serialNumber: String,
)
