package com.galrenex.nspanelpro.ui.manager

/**
 * 设备控制数据类 - 封装设备控制所需的基本信息
 */
data class DeviceControl(
    val id: String,
    val name: String,
    val uiid: Number
)
