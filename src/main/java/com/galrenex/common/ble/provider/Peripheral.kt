package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * A peripheral seen by a scan or known from bonding, kept by the BleManager under its address.
 */
class Peripheral(val device: BluetoothDevice, private val context: Context) {
    var rssi: Int = 0
        private set

    fun updateRssi(rssi: Short) {
        this.rssi = rssi.toInt()
    }

    fun asWritableMap(): Map<String, Any> {
        val name = try {
            device.name
        } catch (e: SecurityException) {
            null
        }
        val advertising = mutableMapOf<String, Any>("isConnectable" to true)
        if (name != null) advertising["localName"] = name
        val map = mutableMapOf<String, Any>(
            "id" to device.address,
            "rssi" to rssi,
            "advertising" to advertising
        )
        if (name != null) map["name"] = name
        return map
    }
}
