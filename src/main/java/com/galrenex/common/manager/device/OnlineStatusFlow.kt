/*
 * Cold flow of one device's OnlineStatus: every collect runs the upstream device-map flow through
 * a new OnlineStatusCollector, emitting one status per upstream map.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OnlineStatusFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String
) : Flow<DeviceStatusManager.OnlineStatus> {
    override suspend fun collect(collector: FlowCollector<DeviceStatusManager.OnlineStatus>) {
        upstream
            .collect(OnlineStatusCollector(collector, deviceId))
    }
}
