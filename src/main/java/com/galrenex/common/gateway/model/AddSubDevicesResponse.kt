/*
 * Reply to a batch sub-device report, with the per-device results nested under data.
 */
package com.galrenex.common.gateway.model

/**
 * 批量上报子设备响应
 */
data class AddSubDevicesResponse(
    val error: Int,
    val msg: String,
    val data: AddSubDevicesData,
) {
    data class AddSubDevicesData(
        val addSubDevicesRet: List<AddSubDeviceRet>,
    )
}
