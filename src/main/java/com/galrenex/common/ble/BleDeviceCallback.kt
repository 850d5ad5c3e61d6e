/*
 * Listener that receives advertisement data when a known device updates or a new device is found.
 */
package com.galrenex.common.ble

import com.galrenex.common.ble.util.BluetoothData

interface BleDeviceCallback {
    /**
     * 接收到设备update变化时
     */
    fun onDeviceStatusUpdated(bluetoothAdvData: BluetoothData)

    /**
     * 发现并加入新设备时
     */
    fun onDeviceJoined(bluetoothAdvData: BluetoothData)
}
