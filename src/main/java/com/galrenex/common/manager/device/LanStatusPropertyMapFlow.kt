/*
 * Emits one key of one device's lanStatus for each upstream map; a missing device, lanStatus or
 * key yields null.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanStatusPropertyMapFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String,
    private val key: String
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect { map ->
            collector.emit(map[deviceId]?.lanStatus?.get(key))
        }
    }
}
