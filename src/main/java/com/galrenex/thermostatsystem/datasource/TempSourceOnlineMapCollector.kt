/*
 * Converts each online status from upstream into a boolean flag.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager

internal class TempSourceOnlineMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<DeviceStatusManager.OnlineStatus> {
    /**
     * Only Offline gives false; every other status value gives true.
     */
    override suspend fun emit(value: DeviceStatusManager.OnlineStatus) = collector.emit(value != DeviceStatusManager.OnlineStatus.Offline)
}
