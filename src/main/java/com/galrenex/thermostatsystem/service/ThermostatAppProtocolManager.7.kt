package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    private var lease: ListenLease? = null
    private var generation: Long = 0
    private val dataMapper = ThermostatAppDataMapper(service)

    private enum class ListenResource(val wireValue: String) {
        STATUS("status"),
        CONFIG("config"),
        PREFERENCES("preferences"),
        SCHEDULES("schedules");
    }

    private enum class ListenScope(val wireValue: String) {
        SYSTEMS("systems"),
        SYSTEM("system"),
        ROOM("room");
    }

    private suspend fun listenChangesSnapshot(expectedGeneration: Long): Map<String, Any?> {
        val snapshotSource: ListenLease
        mutex.withLock {
            // The generation check stops a snapshot from being built for a lease that was replaced
            // or cancelled after this request started; only the lease reference is read under the
            // mutex, and the rest of the work runs unlocked.
            val currentLease = lease?.takeIf { it.generation == expectedGeneration }
            if (currentLease == null) {
                throw IllegalStateException("listen lease expired")
            } else {
                snapshotSource = currentLease
            }
        }
        val request = snapshotSource.request
        val target = request.target
        val snapshots = snapshotSource.configSnapshot
        val payload = linkedMapOf<String, Any?>()
        if (ListenResource.CONFIG in request.resources) {
            when (target.scope) {
                ListenScope.SYSTEMS -> {
                    payload["systems"] = snapshots.map { dataMapper.systemConfig(it.system) }
                }
                ListenScope.SYSTEM -> {
                    // first() throws NoSuchElementException when the target system is absent from
                    // the captured config snapshot, so a stale target fails the call instead of
                    // returning a partial payload.
                    val snapshot = snapshots.first { it.system.id == target.systemId }
                    payload["system"] = dataMapper.systemConfig(snapshot.system)
                    payload["rooms"] = snapshot.rooms.map { dataMapper.roomConfigWithCapabilities(it) }
                }
                ListenScope.ROOM -> {
                    val snapshot = snapshots.first { it.system.id == target.systemId }
                    val room = snapshot.rooms.first { it.room.id == target.roomId }
                    payload["system"] = dataMapper.systemConfig(snapshot.system)
                    payload["room"] = dataMapper.roomConfigWithCapabilities(room)
                }
            }
        }
        if (ListenResource.PREFERENCES in request.resources) {
            // roomForTarget requires ROOM scope, so asking for preferences with SYSTEM or SYSTEMS
            // scope fails with IllegalArgumentException.
            val room = roomForTarget(snapshots, target)
            payload["preferences"] = room.preferences.map {
                mapOf(
                    "systemId" to room.room.systemId,
                    "roomId" to room.room.id,
                    "preference" to dataMapper.preferenceConfig(it),
                )
            }
        }
        if (ListenResource.SCHEDULES in request.resources) {
            val room = roomForTarget(snapshots, target)
            payload["schedules"] = room.schedules.map {
                mapOf(
                    "systemId" to room.room.systemId,
                    "roomId" to room.room.id,
                    "schedule" to dataMapper.scheduleConfig(it),
                )
            }
        }
        // Config, preferences and schedules come from the snapshot captured with the lease; only
        // status is read live from the service.
        if (ListenResource.STATUS !in request.resources) {
            return payload
        }
        when (target.scope) {
            // Status is only produced for a single system or room, so combining STATUS with
            // SYSTEMS scope always throws.
            ListenScope.SYSTEMS -> throw IllegalStateException("systems scope does not support status")
            ListenScope.SYSTEM -> {
                val systemId = requireNotNull(target.systemId)
                val snapshot = snapshots.first { it.system.id == target.systemId }
                payload += listenSystemSnapshot(
                    systemId = systemId,
                    snapshot = snapshot,
                    expectedGeneration = expectedGeneration,
                )
            }
            ListenScope.ROOM -> {
                val systemId = requireNotNull(target.systemId)
                val room = roomForTarget(snapshots, target)
                payload += listenRoomSnapshot(
                    systemId = systemId,
                    room = room,
                    expectedGeneration = expectedGeneration,
                )
            }
        }
        return payload
    }

    /**
     * Resolves the single room a ROOM-scoped target names inside the captured snapshots, throwing
     * when either the system or the room is missing.
     */
    private fun roomForTarget(
        snapshots: List<ThermostatSystemSnapshot>,
        target: ListenTarget,
    ): ThermostatRoomWithPreferencesAndSchedules {
        require(target.scope == ListenScope.ROOM)
        return snapshots.first { it.system.id == target.systemId }
            .rooms
            .first { it.room.id == target.roomId }
    }

    /**
     * Reads the current system runtime and then each room's runtime in order, one first() per
     * flow, so a room's status pairs with the actuator state seen at the start.
     */
    private suspend fun listenSystemSnapshot(
        systemId: String,
        snapshot: ThermostatSystemSnapshot,
        expectedGeneration: Long?,
    ): Map<String, Any?> {
        val systemRuntime = service.observeSystemRuntimeStatus(systemId).first()
        val roomStatuses = snapshot.rooms.map { room ->
            val roomRuntime = service.observeRoomRuntimeStatus(room.room.id).first()
            dataMapper.roomStatus(systemId, room.room, roomRuntime, systemRuntime.actuatorOn)
        }
        val systemStatus = dataMapper.systemStatus(systemRuntime)
        // Cache the statuses only while the lease still belongs to this generation and system.
        mutex.withLock {
            val currentLease = lease
            // A null expectedGeneration never updates the cache, which lets callers fetch status
            // without touching lease state.
            if (
                currentLease != null &&
                expectedGeneration != null &&
                currentLease.generation == expectedGeneration &&
                currentLease.request.target.scope == ListenScope.SYSTEM &&
                currentLease.request.target.systemId == systemId
            ) {
                // The cached statuses are replaced wholesale rather than merged, so rooms removed
                // from the snapshot drop out of lastRoomStatuses.
                currentLease.lastSystemStatus.clear()
                currentLease.lastSystemStatus.putAll(systemStatus)
                currentLease.lastRoomStatuses.clear()
                // Keys come from the mapped status's "roomId" entry; two statuses with the same id
                // keep only the later one.
                roomStatuses.forEach { status ->
                    currentLease.lastRoomStatuses[status["roomId"].toString()] = status
                }
            }
        }
        return mapOf(
            "systemStatus" to systemStatus,
            "roomStatuses" to roomStatuses,
        )
    }

}
