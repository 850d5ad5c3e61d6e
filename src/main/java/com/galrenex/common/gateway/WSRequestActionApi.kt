/*
 * API path constants for gateway and sub-device requests. ADD_DEVICES and REPORT_SUB_DEVICES hold
 * the same path.
 */
package com.galrenex.common.gateway

object WSRequestActionApi {
    /** 获取网关详情（含 onlySubDeviceIds） */
    const val GATEWAY = "/v2/d/gateway?onlySubDeviceIds=true"
    /** 删除子设备 */
    const val DELETE_DEVICES = "/v2/d/gateway/sub-device"
    /** 上报子设备 */
    const val ADD_DEVICES = "/v2/d/gateway/report-sub-devices"
    /** 上报子设备 */
    const val REPORT_SUB_DEVICES = "/v2/d/gateway/report-sub-devices"
}
