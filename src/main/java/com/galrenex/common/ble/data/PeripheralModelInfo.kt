package com.galrenex.common.ble.data

// 设备广播返回信息
data class PeripheralModelInfo(
    val id: String,
    val rssi: Int,
    val name: String? = null,
    val advertising: AdvertisingDataInfo,
    var bonded: Boolean = false,
    var connected: Boolean = false
)
