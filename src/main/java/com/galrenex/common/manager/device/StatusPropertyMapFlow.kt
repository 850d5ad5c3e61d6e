/*
 * Emits one key of one device's status for each upstream map; a missing device, status or key
 * yields null.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusPropertyMapFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String,
    private val key: String
) : Flow<Any?> {
    /**
     * Each collect collects upstream anew.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { map ->
            collector.emit(map[deviceId]?.status?.get(key))
        }
    }
}
