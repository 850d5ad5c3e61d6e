package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.galrenex.common.ble.react.Callback

/**
 * A way of discovering peripherals; results go to the BleManager as events.
 */
abstract class ScanManager(val context: Context, protected val bleManager: BleManager) {

    protected val bluetoothAdapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    abstract fun scan(serviceUUIDs: List<String>, scanSeconds: Int, options: Map<String, Any>?, callback: Callback?)

    abstract fun stopScan(callback: Callback?)
}
