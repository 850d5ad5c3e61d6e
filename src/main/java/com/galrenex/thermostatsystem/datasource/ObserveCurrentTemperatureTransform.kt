/*
 * Pipes the room's temperature stream into the given collector, and follows the source device's
 * online status when the protocol is a SensorTemperatureFunction.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

class ObserveCurrentTemperatureTransform(
    private val source: NonTrvRoomDataSource
) {
    /** Emits a pair of nulls unless the protocol can report a temperature. */
    suspend operator fun invoke(collector: FlowCollector<Any?>, protocol: BaseProtocol?) {
        val flow = if (protocol !is SensorTemperatureFunction) {
            flowOf(null to null)
        } else {
            // transformLatest cancels the reading stream built for the previous status whenever a
            // new status arrives, so only the latest status feeds the collector.
            DeviceStatusManager.observeAllOnlineStatus(source.room.temperatureSourceDeviceId).transformLatest(
                ObserveCurrentTemperatureLatestTransform(
                    protocol = protocol,
                    source = source
                )::invoke
            )
        }

        collector.emitAll(flow)
    }
}
