package com.galrenex.localweb.web.modules.zigbee.protocol

/**
 * 升级固件请求数据类
 */
data class UpgradeFirmwareRequest(
    val serialNumber: String
)
