package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Processes device status and extracts humidity value
 *
 * This class extracts the current humidity for the given online status using the protocol,
 * scales it by the protocol's humidity threshold and pairs it with true. If the protocol
 * provides no humidity flow, true is emitted with no value.
 */
internal class HumidityStatusFlatMap(
    private val source: TrvRoomDataSource,
    private val protocol: SensorHumidityFunction
) {

    /**
     * Runs once per online status; transformLatest in the caller cancels this collection when a
     * newer status arrives.
     */
    suspend fun invoke(
        collector: FlowCollector<Pair<Boolean, Float?>>,
        status: DeviceStatusManager.OnlineStatus
    ) {
        // No humidity source for this status still reports support (true) with a null reading, so
        // it is not mistaken for an unsupported protocol.
        val flow: Flow<Pair<Boolean, Float?>> =
            protocol.getCurrentHumidity(status, source.room.temperatureSourceDeviceId)
                ?.let { flow ->
                    HumidityPairFlow(HumidityRatioFlow(flow, protocol).distinctUntilChanged())
                } ?: flowOf(true to null)

        collector.emitAll(flow)
    }

}
