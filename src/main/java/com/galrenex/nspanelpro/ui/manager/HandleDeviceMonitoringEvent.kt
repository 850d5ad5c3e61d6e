/*
 * Turns an add-parameter map into a pairing-state event, then passes the same map to the Bluetooth
 * manager; an empty map does nothing.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.eventbus.RemoteWsEventBus

/**
 * 监听设备添加状态
 */
suspend fun handleDeviceMonitoringEvent(params: Map<String, Any>) {
    if (params.isNotEmpty()) {
        // A missing or wrongly typed value falls back to an empty state or a zero timeout, so
        // pairing is on only for exactly "on".
        val state = params["addSubDevState"] as? String ?: ""
        val timeOutMs = params["addTimeOut"] as? Number ?: 0
        val isPairing = state == "on"

        // When not pairing, startTime and countdown are sent as null.
        RemoteWsEventBus.publish(
            RemoteWsEventBus.RemoteEvent.PairStateChanged(
                pairing = isPairing,
                startTime = if (isPairing) System.currentTimeMillis() else null,
                countdown = if (isPairing) timeOutMs.toInt() else null
            )
        )

        CkBluetoothManager.addBleRemoteDevicesHandle(params)
    }
}
