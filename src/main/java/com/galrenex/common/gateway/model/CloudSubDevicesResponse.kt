/*
 * Holds a reply whose error, message and data may each be missing, so all three default to null.
 */
package com.galrenex.common.gateway.model

/**
 * 上报网关子设备列表结果 的返回体
 */
data class CloudSubDevicesResponse(
    val error: Int? = null,
    val msg: String? = null,
    val data: CloudSubDevicesData? = null
) {
    data class CloudSubDevicesData(
        val subDevices: List<CloudSubDevice>? = null
    )
}
