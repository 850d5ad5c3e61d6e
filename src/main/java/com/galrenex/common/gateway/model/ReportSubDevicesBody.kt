package com.galrenex.common.gateway.model

/**
 * 请求体结构定义：
 * isEnd boolean 全量上报的标志位，值为true时表示发送了所有
 * addSubDevices
 * deviceid
 * productModel
 * extra
 * uiid
 * iotName
 * iotDesc
 * syncSubDevices
 * 子设备同步信息
 */
data class ReportSubDevicesBody(
    val addSubDevices: List<AddSubDevice>? = null,
    val syncSubDevices: List<SyncSubDevice>? = null,
    val isEnd: Boolean
)
