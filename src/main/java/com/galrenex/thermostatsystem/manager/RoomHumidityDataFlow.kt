/*
 * Turns an upstream flow of untyped (support flag, humidity) pairs into HumidityData, emitting one
 * value for each upstream pair.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager.HumidityData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 自定义 Flow，将 (是否支持湿度, 湿度) 映射为 HumidityData
internal class RoomHumidityDataFlow(
    private val flow: Flow<Pair<Any?, Any?>>
) : Flow<HumidityData> {
    override suspend fun collect(collector: FlowCollector<HumidityData>) {
        // The first pair element must be a non-null Boolean, or the cast throws; the humidity may
        // be null.
        flow.collect { (supportHumidity, humidity) ->
            collector.emit(
                HumidityData(
                    humidity = humidity as Float?,
                    supportHumidity = supportHumidity as Boolean
                )
            )
        }
    }
}
