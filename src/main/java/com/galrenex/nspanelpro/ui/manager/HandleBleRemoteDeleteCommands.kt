/*
 * Collects the sub-device ids of type 1 commands and hands them as one batch to the delete helper,
 * along with the manager's application context.
 */
package com.galrenex.nspanelpro.ui.manager

import android.util.Log
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceDeleteHelper
import com.galrenex.websocket.handler.CmdItem

/**
 * 处理 Ble Remote Delete Commands 的扩展函数
 * 批量删除对应type为1
 */
suspend fun BleRemoteDeviceManager.handleBleRemoteDeleteCommands(cmdList: List<CmdItem>) {
    // Other command types are dropped, ids keep command order and duplicates stay.
    val deviIds = cmdList.filter { it.type == 1 }.map { it.subDevId }
    // If no command has type 1, the helper is not called.
    if (deviIds.isNotEmpty()) {
        Log.d("BleRemoteDeviceManager", "onReceivedWSMessage: 开始批量删除轻智能设备 $deviIds")
        BleRemoteDeviceDeleteHelper.handleBleRemoteDeleteEffect(
            applicationContext,
            deviIds
        )
    }
}
