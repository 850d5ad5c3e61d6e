/*
 * Logs the three add parameters and returns them as a read-only map keyed addType, addSubDevState
 * and addTimeOut.
 */
package com.galrenex.nspanelpro.ui.manager

import android.util.Log

/**
 * 将添加方式、子设备添加状态和超时时间合并为参数表
 */
suspend fun BleRemoteDeviceManager.getAddBleRemoteDeviceFlow(
    addType:String,
    addSubDevState:String,
    addTimeOut: Int
): Map<String, Any> {
    Log.d("BleRemoteDeviceManager", "getAddBleRemoteDeviceFlow: $addType, $addSubDevState, $addTimeOut")
    // handleDeviceMonitoringEvent reads the addSubDevState and addTimeOut keys.
    return mapOf("addType" to addType, "addSubDevState" to addSubDevState, "addTimeOut" to addTimeOut)
}
