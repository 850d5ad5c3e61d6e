package com.galrenex.common.gateway.model

/**
 * 子设备同步在线离线信息
 * syncSubDevices
 * 子设备deviceid
 * online true-在线 false-离线
 * subDevId 可以是0-255
 * name 更改名字，根据需求是否抂传
 */
data class SyncSubDevice(val online: Boolean, val deviceid: String, val subDevId: String, val name: String? = null)
