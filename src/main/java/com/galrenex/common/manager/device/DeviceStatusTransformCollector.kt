/*
 * Turns each upstream device status into the status map chosen by the fixed online status and
 * sends it to the wrapped collector, always as a non-null map.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusTransformCollector(
    private val collector: FlowCollector<Map<String, Any?>>,
    private val onlineStatus: DeviceStatusManager.OnlineStatus
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any non-null value of another type makes this cast throw.
        val deviceStatus = value as DeviceStatusManager.DeviceStatus?

        // 根据在线状态获取对应的状态
        val lanStatus = deviceStatus?.lanStatus ?: emptyMap()
        val statusMap = deviceStatus?.status ?: emptyMap()

        val value = when (onlineStatus) {
            // LAN entries override cloud entries with the same key, e.g. status {a:1} plus LAN
            // {a:2} gives {a:2}.
            DeviceStatusManager.OnlineStatus.LanOnline -> statusMap + lanStatus
            DeviceStatusManager.OnlineStatus.Online -> statusMap

            else -> null
        }

        // Online statuses other than LanOnline and Online yield an empty map.
        collector.emit(value ?: emptyMap())
    }
}
