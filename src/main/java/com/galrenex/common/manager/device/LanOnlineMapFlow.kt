/*
 * Turns each status map into one device's LAN-online flag; a missing device reads as false.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanOnlineMapFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String
) : Flow<Boolean> {
    /**
     * Unchanged values are emitted again.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { map ->
            collector.emit(map[deviceId]?.lanOnline ?: false)
        }
    }
}
