package com.galrenex.common.gateway.model

/**
 * 批量上报子设备请求体
 */
data class AddSubDevicesBody(
    val addSubDevices: List<AddSubDevice>,
    val isEnd: Boolean,
)
