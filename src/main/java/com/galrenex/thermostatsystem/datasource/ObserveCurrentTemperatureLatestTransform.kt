package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ObserveCurrentTemperatureLatestTransform(
    private val protocol: BaseProtocol,
    private val source: NonTrvRoomDataSource
) {
    /**
     * Emits the temperature of the room's temperature source device for the latest online status,
     * or a pair of nulls when the protocol provides no temperature flow.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        status: DeviceStatusManager.OnlineStatus
    ) {
        // Throws if the protocol is not a SensorTemperatureFunction; the caller only builds this
        // after that check.
        val upstream = (protocol as SensorTemperatureFunction).getCurrentTemperature(
            status,
            source.room.temperatureSourceDeviceId
        )

        // A null upstream means this online status has no temperature reading.
        val flow = upstream?.let {
            ObserveCurrentTemperatureFlow(
                upstream = it,
                source = source,
                protocol = protocol,
            ).distinctUntilChanged()
        }

        collector.emitAll(if (flow != null) CurrentTemperatureMappedFlow(flow, source) else flowOf(null to null))
    }
}
