package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * Transforms protocol into target temperature data flow
 *
 * This class handles the flow transformation from protocol configuration to actual
 * target temperature readings, following the online status of the temperature source device.
 */
internal class TargetTemperatureProtocolFlatMap(
    private val source: TrvRoomDataSource
) {

    /**
     * Emits into the given collector so it can run inside an outer transform; it does not complete
     * for supported protocols because the online-status stream stays open.
     */
    suspend fun invoke(
        collector: FlowCollector<Float?>,
        protocol: BaseProtocol
    ) {
        // Unlike humidity, there is no support flag: null stands for both an unsupported protocol
        // and a missing reading.
        val targetTemperatureFlow: Flow<Float?> = if (protocol is TargetTemperatureFunction) {
            // Follow the temperature source device's online status, switching to the latest one
            DeviceStatusManager.observeAllOnlineStatus(source.room.temperatureSourceDeviceId)
                .transformLatest { onlineStatus ->
                    TargetTemperatureStatusFlatMap(
                        source,
                        protocol
                    ).invoke(this, onlineStatus)
                }
        } else {
            // Protocol doesn't support target temperature - emit no data
            flowOf(null)
        }

        // Suspends until the flow completes or the caller is cancelled.
        collector.emitAll(targetTemperatureFlow)
    }

}
