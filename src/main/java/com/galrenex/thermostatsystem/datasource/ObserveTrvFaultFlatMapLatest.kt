/*
 * Maps a protocol value to a flow of parsed fault states for the room's temperature source device,
 * or to a single null when the protocol lacks fault support. For each online status of that
 * device, the fault flow is looked up again. Everything is forwarded to the given collector, which
 * suspends until that flow completes.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.TrvFaultFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal class ObserveTrvFaultFlatMapLatest(
    private val dataSource: TrvRoomDataSource
) : suspend (FlowCollector<Any?>, Any?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // The value must be a non-null BaseProtocol, or this cast throws.
        val protocol = value as BaseProtocol
        val flow: Flow<Any?> = if (protocol !is TrvFaultFunction) {
            flowOf(null)
        } else {
            // transformLatest cancels the previous status's inner collection when a new status
            // arrives, so only the latest status is followed.
            DeviceStatusManager.observeAllOnlineStatus(dataSource.room.temperatureSourceDeviceId)
                .transformLatest { status ->
                    val faultStateFlow = protocol
                        .getFaultStateFlow(status, dataSource.room.temperatureSourceDeviceId)
                    // Repeated parsed states are dropped, and a protocol with no fault flow for
                    // this status yields one null.
                    val innerFlow: Flow<Any?> = faultStateFlow
                        ?.map { protocol.parseFaultState(it) }
                        ?.distinctUntilChanged()
                        ?: flowOf(null)
                    emitAll(innerFlow)
                }
        }
        collector.emitAll(flow)
    }
}
