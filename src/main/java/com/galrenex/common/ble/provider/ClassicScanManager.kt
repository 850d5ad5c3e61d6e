/*
 * Runs classic Bluetooth device discovery and reports results through the BleManager event
 * listener. The receiver is registered in init, so it gets found-device and discovery-finished
 * broadcasts from construction until unregisterReceiver is called, while scan and stopScan only
 * start and cancel adapter discovery. Found devices whose major class is audio/video are stored in
 * the manager as peripherals and emitted as BleManagerDiscoverPeripheral. The end of discovery is
 * emitted as BleManagerStopScan.
 */
package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.galrenex.common.ble.react.Callback

/**
 * 经典蓝牙扫描
 */
class ClassicScanManager(context: Context, bleManager: BleManager) :
    ScanManager(context, bleManager) {

    companion object {
        private const val TAG = "ClassicScanManager"
    }

    /**
     * Receives discovery results and the end-of-discovery broadcast from construction until
     * unregisterReceiver.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "onReceive action: $action")
            // This broadcast comes both when discovery runs out and after stopScan cancels it, so
            // listeners get a BleManagerStopScan with status 100 in either case.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                val map = mutableMapOf<String, Any>(
                    "status" to 100
                )
                bleManager.triggerBleEventListener(
                    "BleManagerStopScan",
                    map
                )
            } else if (action == BluetoothDevice.ACTION_FOUND) {
                // 获取设备
                val bluetoothDevice: BluetoothDevice? =
                    if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java
                    ) else intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                // An ACTION_FOUND intent without a device extra is ignored.
                if(null != bluetoothDevice) {
                    // 是否支持 AudioSink
                    val supportAudioSink = UUIDHelper.supportAudioSink(bluetoothDevice)

                    // 获取 class
                    val bluetoothClass: BluetoothClass? =
                        if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(
                            BluetoothDevice.EXTRA_CLASS, BluetoothClass::class.java
                        ) else intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS)
                    Log.d(
                        TAG,
                        "ACTION_FOUND "
                                + "bluetoothDevice name: " + bluetoothDevice.name
                                + ", address: " + bluetoothDevice.address
                                + " MajorDeviceClass: " + bluetoothClass?.majorDeviceClass
                                + " supportAudioSink: " + supportAudioSink
                    )

                    // A device with no class extra, or with any other major class, is only logged
                    // and is neither saved nor emitted.
                    if (null != bluetoothClass) {
                        if (bluetoothClass.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                            // An already known peripheral is reused, so a repeated sighting
                            // updates that object's RSSI before it is saved again.
                            var peripheral = bleManager.getPeripheral(bluetoothDevice);
                            if(peripheral == null) peripheral = Peripheral(bluetoothDevice, this@ClassicScanManager.context)
                            // RSSI falls back to 0 when the intent carries no RSSI extra.
                            peripheral.updateRssi(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0))
                            bleManager.savePeripheral(peripheral)
                            val map = peripheral.asWritableMap()
                            bleManager.triggerBleEventListener(
                                "BleManagerDiscoverPeripheral",
                                map
                            )
                        }
                    }
                }
            }
        }
    }

    init {
        Log.i(TAG, "初始化经典蓝牙扫描")
        registerReceiver()
    }

    /**
     * Cancelling discovery makes the adapter send ACTION_DISCOVERY_FINISHED, which the receiver
     * turns into the stop event. The callback is invoked right away, not after that broadcast.
     */
    override fun stopScan(callback: Callback?) {
        bluetoothAdapter?.cancelDiscovery()
        callback!!.invoke()
    }

    private fun registerReceiver() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        context.registerReceiver(mReceiver, filter)
    }

    /**
     * Must be called when the manager is discarded, because the receiver registered in init stays
     * registered until then.
     */
    fun unregisterReceiver() {
        context.unregisterReceiver(mReceiver)
    }

    override fun scan(
        serviceUUIDs: List<String>,
        scanSeconds: Int,
        options: Map<String, Any>?,
        callback: Callback?
    ) {
        // Classic discovery takes no service filters, so any given UUIDs are only logged and every
        // found device is considered.
        if (serviceUUIDs.isNotEmpty()) {
            Log.d(TAG, "Traditional Bluetooth does not support filters");
        }
        Log.d(TAG, "getBluetoothAdapter() is " + (bluetoothAdapter != null));
        // The callback fires as soon as discovery is requested, with results arriving later
        // through the receiver. With no adapter, nothing starts but the callback still fires.
        bluetoothAdapter?.startDiscovery()
        callback?.invoke()
    }
}
