/*
 * Turns each device-map snapshot into one OnlineStatus for a single device and forwards it
 * downstream, logging the raw flags first; a device missing from the map counts as offline.
 */
package com.galrenex.common.manager.device

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class OnlineStatusCollector(
    private val collector: FlowCollector<DeviceStatusManager.OnlineStatus>,
    private val deviceId: String
) : FlowCollector<Map<String, DeviceStatusManager.DeviceStatus>> {
    override suspend fun emit(value: Map<String, DeviceStatusManager.DeviceStatus>) {
        val device = value[deviceId]
        val lanStatus = device?.lanOnline ?: false
        val onlineStatus = device?.isOnline ?: false
        
        Log.d("DeviceStatusManager", "设备状态变化 - deviceId: $deviceId lanStatus：${lanStatus} onlineStatus:${onlineStatus}")
        
        // LAN takes priority over plain online, so lanOnline=true with isOnline=false still gives
        // LanOnline; only both false gives Offline.
        val status = when {
            lanStatus -> DeviceStatusManager.OnlineStatus.LanOnline
            onlineStatus -> DeviceStatusManager.OnlineStatus.Online
            else -> DeviceStatusManager.OnlineStatus.Offline
        }
        collector.emit(status)
    }
}
