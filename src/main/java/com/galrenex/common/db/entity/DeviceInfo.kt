package com.galrenex.common.db.entity

/**
 * 设备信息
 */
data class DeviceInfo(
    val deviceid: String,
    val params: Map<String, Any>
)
