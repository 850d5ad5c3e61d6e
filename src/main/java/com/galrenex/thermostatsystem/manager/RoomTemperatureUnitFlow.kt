/*
 * Maps a flow of rooms with their system into the system's temperature unit, emitting once for
 * each upstream value.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatRoomWithSystem
import com.galrenex.common.model.TemperatureUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 自定义 Flow，从房间所属系统中取出温度单位
class RoomTemperatureUnitFlow(
    private val flow: Flow<ThermostatRoomWithSystem?>
) : Flow<TemperatureUnit?> {
    override suspend fun collect(collector: FlowCollector<TemperatureUnit?>) {
        flow.collect { systemData ->
            if (systemData == null) {
                // A missing room still emits null, so downstream combines are not held back.
                collector.emit(null)
            } else {
                // A room whose system is null also yields null here.
                collector.emit(systemData.system?.temperatureUnit)
            }
        }
    }
}
