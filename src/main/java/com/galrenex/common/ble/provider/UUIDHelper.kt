package com.galrenex.common.ble.provider

import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid

object UUIDHelper {
    private val AUDIO_SINK: ParcelUuid = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB")

    /**
     * True when the device announces the A2DP audio sink service.
     */
    fun supportAudioSink(device: BluetoothDevice): Boolean =
        try {
            device.uuids?.contains(AUDIO_SINK) == true
        } catch (e: SecurityException) {
            false
        }
}
