/*
 * Wraps a raw temperature flow so that each collection feeds it through an
 * ObserveCurrentTemperatureCollector, which yields scaled Float readings or null for the room's
 * source device.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.uiids.BaseProtocol

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCurrentTemperatureFlow(
    private val upstream: Flow<Any?>,
    private val source: NonTrvRoomDataSource,
    private val protocol: BaseProtocol,
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) {
        upstream.collect(ObserveCurrentTemperatureCollector(collector, source, protocol))
    }
}
