/*
 * Maps a protocol value to a flow of work states for the room's temperature source device, or to a
 * single null when the protocol lacks work-state support. Each online status of that device
 * triggers a fresh lookup of the work-state flow, and the forwarding call suspends until the
 * resulting flow completes.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.WorkStateFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

internal class ObserveTrvWorkStateFlatMapLatest(
    private val dataSource: TrvRoomDataSource
) : suspend (FlowCollector<Any?>, Any?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // A null or non-BaseProtocol value makes this cast throw.
        val protocol = value as BaseProtocol
        val flow: Flow<Any?> = if (protocol !is WorkStateFunction) {
            flowOf(null)
        } else {
            // Each new status cancels collection of the work-state flow chosen for the previous
            // status.
            DeviceStatusManager.observeAllOnlineStatus(dataSource.room.temperatureSourceDeviceId)
                .transformLatest { status ->
                    val workStateFlow = protocol
                        .getWorkStateFlow(status, dataSource.room.temperatureSourceDeviceId)
                    // Wrapped states are deduplicated, and a missing work-state flow emits one
                    // null.
                    val innerFlow: Flow<Any?> = workStateFlow
                        ?.let { TrvWorkStateFlow(it).distinctUntilChanged() }
                        ?: flowOf(null)
                    emitAll(innerFlow)
                }
        }
        collector.emitAll(flow)
    }
}
