package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * Transforms protocol into humidity data flow
 *
 * This class handles the flow transformation from protocol configuration to actual
 * humidity readings, following the online status of the temperature source device.
 */
internal class HumidityProtocolFlatMap(
    private val source: TrvRoomDataSource
) {

    /**
     * Emits into the given collector rather than returning a flow, so it can run inside an outer
     * transform; the flow only completes for non-humidity protocols, since the online-status
     * stream keeps it open otherwise.
     */
    suspend fun invoke(
        collector: FlowCollector<Pair<Boolean, Float?>>,
        protocol: BaseProtocol
    ) {
        // The Boolean marks humidity support: false only when the protocol lacks
        // SensorHumidityFunction, true otherwise even when no reading exists.
        val humidityFlow: Flow<Pair<Boolean, Float?>> =
            if (protocol is SensorHumidityFunction) {
                // Follow the temperature source device's online status, switching to the latest one
                DeviceStatusManager.observeAllOnlineStatus(source.room.temperatureSourceDeviceId)
                    .transformLatest { status ->
                        HumidityStatusFlatMap(
                            source,
                            protocol
                        ).invoke(this, status)
                    }
            } else {
                // Protocol doesn't support humidity - emit false with no data
                flowOf(false to null)
            }

        // Suspends until the chosen flow completes or the caller is cancelled.
        collector.emitAll(humidityFlow)
    }

}
