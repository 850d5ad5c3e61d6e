/*
 * Wraps an untyped flow so that each collection routes its values through
 * DeviceStatusTransformCollector, which yields status maps for one online status.
 */
package com.galrenex.common.manager.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusTransformFlow(
    private val flow: Flow<Any?>,
    private val onlineStatus: DeviceStatusManager.OnlineStatus
) : Flow<Map<String, Any?>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Any?>>) {
        // The upstream is collected anew on every collect call.
        flow.collect(DeviceStatusTransformCollector(collector, onlineStatus))
    }
}
