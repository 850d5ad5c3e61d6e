/*
 * Exposes a device-status flow as a boolean online flow, and leaves the mapping to
 * TempSourceOnlineMapCollector.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager

internal class TempSourceOnlineMapFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<DeviceStatusManager.OnlineStatus>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        // Values pass through without buffering as upstream emits them.
        upstream.collect(TempSourceOnlineMapCollector(collector))
    }
}
