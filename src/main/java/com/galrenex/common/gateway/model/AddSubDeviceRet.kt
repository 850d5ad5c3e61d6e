package com.galrenex.common.gateway.model

/**
 * 单个子设备添加结果
 */
data class AddSubDeviceRet(
    val deviceid: String,
    val subDevId: String,
)
