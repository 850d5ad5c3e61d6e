package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Extracts target temperature flow from TargetTemperatureFunction protocol
 *
 * This class delegates to the protocol's target temperature access method for the given
 * online status and emits null if the protocol provides no flow.
 */
internal class TargetTemperatureStatusFlatMap(
    private val source: TrvRoomDataSource,
    private val protocol: TargetTemperatureFunction
) {

    /**
     * Called per online status; a newer status cancels this collection through transformLatest in
     * the caller.
     */
    suspend fun invoke(
        collector: FlowCollector<Float?>,
        onlineStatus: DeviceStatusManager.OnlineStatus
    ) {
        // distinctUntilChanged applies only to the protocol's own flow; the null fallback emits
        // once and completes.
        val targetTemperatureFlow: Flow<Float?> =
            protocol.getTargetTemperatureFlow(onlineStatus, source.room.temperatureSourceDeviceId)
                ?.distinctUntilChanged()
                ?: flowOf(null)

        collector.emitAll(targetTemperatureFlow)
    }

}
