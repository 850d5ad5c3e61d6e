/*
 * Turns each status map into one device's isOnline flag, with false when the device has no entry.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnlineMapFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String
) : Flow<Boolean> {
    /**
     * Emits on every upstream map.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { map ->
            collector.emit(map[deviceId]?.isOnline ?: false)
        }
    }
}
