/*
 * Starts Bluetooth listening, then marks each device in the map online with the current time as
 * lastReportedAt.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo

/**
 * 开启蓝牙监听并将本地设备标记为在线
 */
suspend fun markBleRemoteDevicesOnline(bleRemoteDeviceInfoMap: Map<String, ItemBleRemoteDeviceInfo>) {
    CkBluetoothManager.openBluetoothListen()
    // Map keys are ignored and each value's deviceid is used; an empty map only opens listening.
    bleRemoteDeviceInfoMap.values.forEach {
        DeviceStatusManager.updateDeviceStatus(
            it.deviceid, true,
            mapOf("lastReportedAt" to System.currentTimeMillis())
        )
    }
}
