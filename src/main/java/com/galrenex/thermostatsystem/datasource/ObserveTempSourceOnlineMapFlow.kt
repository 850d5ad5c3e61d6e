/*
 * Turns a stream of device online statuses into booleans, emitting one value per status received.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTempSourceOnlineMapFlow(
    private val flow: Flow<DeviceStatusManager.OnlineStatus>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(object : FlowCollector<DeviceStatusManager.OnlineStatus> {
            override suspend fun emit(value: DeviceStatusManager.OnlineStatus) {
                // Only an exact Offline gives false; every other status counts as online.
                collector.emit(value != DeviceStatusManager.OnlineStatus.Offline)
            }
        })
    }
}
