/*
 * One remote device's uiid, deviceid and Bluetooth address, stored per address.
 */
package com.galrenex.common.repository.ble_remote

data class ItemBleRemoteDeviceInfo(
    val uiid: Int,
    val deviceid: String,
    val addr: String  // 蓝牙地址
)
