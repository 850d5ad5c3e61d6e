/*
 * Cold flow of one device's prefix-filtered status map: each collect wraps the downstream
 * collector in a StatusPrefixCollector and collects the upstream device map through it.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StatusPrefixFlow(
    private val upstream: Flow<Map<String, DeviceStatusManager.DeviceStatus>>,
    private val deviceId: String,
    private val prefix: String
) : Flow<Map<String, Any?>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Any?>>) {
        upstream
            .collect(StatusPrefixCollector(collector, deviceId, prefix))
    }
}
