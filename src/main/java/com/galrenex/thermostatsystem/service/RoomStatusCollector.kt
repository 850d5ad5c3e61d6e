/*
 * Turns each paired room and system runtime status into a status map for one room of a listen
 * lease. The map is built from the room snapshot captured when the collector was made. It is
 * reported only while the lease is current and only when updateRoomCache accepts the map.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import kotlinx.coroutines.flow.FlowCollector

internal class RoomStatusCollector(
    private val manager: ThermostatAppProtocolManager,
    private val systemId: String,
    private val roomSnapshot: ThermostatRoomWithPreferencesAndSchedules,
    private val current: ThermostatAppProtocolManager.ListenLease,
) : FlowCollector<Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus>> {
    override suspend fun emit(value: Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus>) {
        val map = manager.dataMapper.roomStatus(
            systemId,
            roomSnapshot.room,
            value.first,
            value.second.actuatorOn,
        )
        val generation = current.generation
        // The map is built before this check, so a stale lease still pays for the mapping, but
        // nothing is cached or sent.
        if (!manager.isCurrent(generation)) return
        if (manager.updateRoomCache(current, map)) {
            manager.reportForLease(current.generation, mapOf("thermostatRoomStatus" to map))
        }
    }
}
