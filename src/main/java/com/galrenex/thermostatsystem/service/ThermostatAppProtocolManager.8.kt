package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.service_manager.IThermostatSystemService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val scope: CoroutineScope,
    private val monotonicTimeMs: () -> Long,
    private val dataMapper: ThermostatAppDataMapper,
) {
    /**
     * Identifies which lease owns asynchronous work; callbacks compare against it to drop work
     * meant for a replaced lease.
     */
    private var generation = 0L
    private var lease: ListenLease? = null
    private val mutex = Mutex()

    private enum class ListenResource(val wireValue: String) {
        STATUS("status"),
        CONFIG("config"),
        PREFERENCES("preferences"),
        SCHEDULES("schedules"),
    }

    private enum class ListenScope(val wireValue: String) {
        SYSTEMS("systems"),
        SYSTEM("system"),
        ROOM("room"),
    }

    private suspend fun listenRoomSnapshot(
        systemId: String,
        room: ThermostatRoomWithPreferencesAndSchedules,
        expectedGeneration: Long?,
    ): Map<String, Any?> {
        // Each flow is read once with first(), so the snapshot is taken before the mutex is held
        // and never waits on the lock.
        val runtime = service.observeRoomRuntimeStatus(room.room.id).first()
        val systemRuntime = service.observeSystemRuntimeStatus(systemId).first()
        // The actuator state of the whole system is passed into the room status.
        val roomStatus = dataMapper.roomStatus(systemId, room.room, runtime, systemRuntime.actuatorOn)
        mutex.withLock {
            // The status is only cached while the lease of the same generation still listens to this room.
            val current = lease
            if (
                current != null &&
                expectedGeneration != null && current.generation == expectedGeneration &&
                current.request.target == ListenTarget(ListenScope.ROOM, systemId, room.room.id)
            ) {
                current.lastRoomStatuses[room.room.id] = roomStatus
            }
        }
        return mapOf("roomStatus" to roomStatus)
    }

    private suspend fun installLeaseCollectors(expectedGeneration: Long) {
        mutex.withLock {
            val current = lease ?: return
            // Collectors are installed only for the current generation and before expiry, so a
            // lease replaced or expired between scheduling and locking gets nothing.
            if (current.generation != expectedGeneration || monotonicTimeMs() >= current.expiresAtElapsedMs) return
            // A non-null configJob marks collectors as installed, so a repeated call for the same
            // generation does not launch a second set.
            if (current.configJob != null) return
            if (current.request.resources.contains(ListenResource.STATUS)) {
                installRuntimeCollectors(current)
            }
            current.configJob = scope.launch {
                observeConfigChanges(current)
            }
        }
    }

    private fun installRuntimeCollectors(current: ListenLease) {
        val target = current.request.target
        // The SYSTEMS scope carries no system id and returns here, so it never gets runtime
        // collectors.
        val systemId = target.systemId ?: return
        val system = current.configSnapshot.firstOrNull { it.system.id == systemId } ?: return
        when (target.scope) {
            ListenScope.SYSTEMS -> Unit
            ListenScope.SYSTEM -> {
                current.collectorJobs += scope.launch {
                    service.observeSystemRuntimeStatus(systemId).collect { status ->
                        sendRuntimeEvent(
                            current,
                            "system.runtime",
                            mutableMapOf<String, Any?>("systemId" to systemId)
                                .also { payload -> dataMapper.putSystemRuntimeFields(payload, systemId, status) },
                        )
                    }
                }
                // Rooms come from the config snapshot taken at install time; rooms added later get
                // no runtime collector until collectors are installed again.
                system.rooms.forEach { room ->
                    current.collectorJobs += scope.launch {
                        // combine emits once both flows have a value and again whenever either
                        // changes, so actuator changes also resend room status.
                        combine(
                            service.observeRoomRuntimeStatus(room.room.id),
                            service.observeSystemRuntimeStatus(systemId),
                        ) { roomStatus, systemStatus ->
                            roomStatus to systemStatus
                        }.collect { (roomStatus, systemStatus) ->
                            val status = dataMapper.roomStatus(systemId, room.room, roomStatus, systemStatus.actuatorOn)
                            sendRuntimeEvent(current, "room.status", mapOf("roomStatus" to status))
                        }
                    }
                }
            }
            ListenScope.ROOM -> {
                val roomId = target.roomId ?: return
                current.collectorJobs += scope.launch {
                    combine(
                        service.observeRoomRuntimeStatus(roomId),
                        service.observeSystemRuntimeStatus(systemId),
                    ) { roomStatus, systemStatus ->
                        roomStatus to systemStatus
                    }.collect { (roomStatus, systemStatus) ->
                        val room = current.configSnapshot.firstOrNull { it.system.id == systemId }
                            ?.rooms?.firstOrNull { it.room.id == roomId } ?: return@collect
                        val status = dataMapper.roomStatus(systemId, room.room, roomStatus, systemStatus.actuatorOn)
                        sendRuntimeEvent(current, "room.status", mapOf("roomStatus" to status))
                    }
                }
            }
        }
    }

    private suspend fun observeConfigChanges(current: ListenLease) {
        service.observeConfigChanges().collect { change ->
            if (change != current.configSnapshot) {
                // The snapshot list is changed in place, so the ROOM collector, which holds the
                // same lease, sees the new rooms.
                current.configSnapshot.clear()
                current.configSnapshot += change
                sendRuntimeEvent(current, "system.config.changed", configChangedData(current, change))
            }
        }
    }
}
