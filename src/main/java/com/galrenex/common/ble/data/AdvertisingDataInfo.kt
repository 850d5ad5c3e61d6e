package com.galrenex.common.ble.data

// 保存广播数据
data class AdvertisingDataInfo(
    val isConnectable:Boolean? = null,
    val localName: String?,
    val manufacturerData: CustomAdvertisingDataInfo? = null,
    val serviceData: Map<String,CustomAdvertisingDataInfo>? = null,
    val serviceUUIDs: List<String>? = null,
    val txPowerLevel: Int?
)
