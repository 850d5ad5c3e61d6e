package com.galrenex.common.manager.device

import com.galrenex.common.utils.pairwise
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * One device's status maps under a fixed online status, each paired with the one before it.
 */
internal class StatusUpdateFlow(
    private val upstream: Flow<DeviceStatusManager.DeviceStatus?>,
    private val onlineStatus: DeviceStatusManager.OnlineStatus
) : Flow<Pair<Map<String, Any?>?, Map<String, Any?>?>> {
    override suspend fun collect(collector: FlowCollector<Pair<Map<String, Any?>?, Map<String, Any?>?>>) {
        // A new transformed flow is built on every collect, so each collector pairs only the maps
        // it receives under this online status.
        DeviceStatusTransformFlow(upstream, onlineStatus).pairwise().collect(collector)
    }
}
