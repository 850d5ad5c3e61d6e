/*
 * Turns each room entity into a pair of a boost-active flag and an end time, and passes the pair
 * to the wrapped collector.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.db.entity.ThermostatRoomEntity

import kotlinx.coroutines.flow.FlowCollector

class ObserveBoostModeCollector(
    private val collector: FlowCollector<Pair<Boolean, Long?>>
) : FlowCollector<ThermostatRoomEntity?> {
    override suspend fun emit(value: ThermostatRoomEntity?) {
        val toEmit = if (value?.boostConfig != null) {
            val endAtMs = value.boostConfig!!.endAtMs
            // Boost is active only when there is an end time, no cancel flag is set and the clock
            // is before the end. Otherwise the pair is false to null.
            val isActive = endAtMs != null && value.boostConfig!!.cancel != true && System.currentTimeMillis() < endAtMs

            isActive to (if (isActive) endAtMs else null)
        } else {
            false to null
        }

        collector.emit(toEmit)
    }
}
