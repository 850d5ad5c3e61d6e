/*
 * Narrows a stream of status maps keyed by device id to one device's status, or null if absent.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusMapFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String
) : Flow<DeviceStatusManager.DeviceStatus?> {
    override suspend fun collect(collector: FlowCollector<DeviceStatusManager.DeviceStatus?>) {
        // One emission per upstream map, repeats included.
        upstream.collect { map ->
            collector.emit(map[deviceId])
        }
    }
}
