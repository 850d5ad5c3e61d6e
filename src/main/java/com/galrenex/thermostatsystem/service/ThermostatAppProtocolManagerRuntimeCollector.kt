/*
 * Turns each combined room and system runtime update into a room status payload for one room under
 * one listen lease. It looks up the room's current config, maps the payload, and reports it only
 * while the lease is current and the room cache accepts the update.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import kotlinx.coroutines.flow.FlowCollector

internal class ThermostatAppProtocolManagerRuntimeCollector(
    private val manager: ThermostatAppProtocolManager,
    private val systemId: String,
    private val current: ThermostatAppProtocolManager.ListenLease,
    private val roomId: String,
) : FlowCollector<Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus>> {
    override suspend fun emit(
        value: Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus>,
    ) {
        val (room, systemRuntime) = value
        // If the system or the room is no longer in the config, the update is dropped silently.
        val snapshot = manager.service.getConfigSnapshot(systemId)
            .firstOrNull { it.system.id == systemId }
            ?: return
        val roomConfig = snapshot.rooms.firstOrNull { it.room.id == roomId } ?: return
        // The config lookup above suspends before the lease check below, so an update whose lease
        // was replaced during the lookup is discarded.
        val payload = manager.dataMapper.roomStatus(
            systemId,
            roomConfig.room,
            room,
            systemRuntime.actuatorOn,
        )
        // Skip updates that belong to an outdated lease generation
        if (!manager.isCurrent(current.generation)) return
        if (!manager.updateRoomCache(current, payload)) return
        manager.reportForLease(current.generation, mapOf("thermostatRoomStatus" to payload))
    }
}
