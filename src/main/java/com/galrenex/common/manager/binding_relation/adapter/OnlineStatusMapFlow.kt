/*
 * Wraps an online-status flow as a Boolean flow that emits one value per upstream status, and each
 * collect call starts its own upstream collection.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把 OnlineStatus 映射为 Boolean：非 Offline 即为 true
 */
internal class OnlineStatusMapFlow(
    private val upstream: Flow<DeviceStatusManager.OnlineStatus>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { status ->
            collector.emit(status != DeviceStatusManager.OnlineStatus.Offline)
        }
    }
}
