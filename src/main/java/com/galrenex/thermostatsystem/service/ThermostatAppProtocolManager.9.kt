package com.galrenex.thermostatsystem.service

import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatAppProtocolManager(
    private val scope: CoroutineScope,
    internal val monotonicTimeMs: () -> Long,
    internal val dataMapper: ThermostatAppDataMapper,
    internal val mutex: Mutex,
) {
    internal var lease: ListenLease? = null

    internal enum class ListenResource(val wireValue: String) {
        STATUS("status"),
        CONFIG("config"),
        PREFERENCES("preferences"),
        SCHEDULES("schedules"),
    }

    internal enum class ListenScope(val wireValue: String) {
        SYSTEMS("systems"),
        SYSTEM("system"),
        ROOM("room"),
    }

    /**
     * Compares two snapshot lists keyed by system id; with duplicate ids the last entry wins.
     * Room, preference and schedule changes are produced only for systems present in both lists.
     */
    internal fun diffConfig(
        previous: List<ThermostatSystemSnapshot>,
        latest: List<ThermostatSystemSnapshot>,
    ): List<ConfigChange> {
        val previousById = previous.associateBy { it.system.id }
        val latestById = latest.associateBy { it.system.id }
        val changes = mutableListOf<ConfigChange>()
        // Deletions come before additions and updates at every level, and ids are sorted so the
        // same pair of snapshots always yields the same change order.
        for (systemId in (previousById.keys - latestById.keys).sorted()) {
            changes += ConfigChange("system", "delete", systemId)
        }
        for (systemId in (latestById.keys - previousById.keys).sorted()) {
            changes += ConfigChange("system", "add", systemId)
        }
        for (systemId in previousById.keys.intersect(latestById.keys).sorted()) {
            val oldSystem = previousById.getValue(systemId)
            val newSystem = latestById.getValue(systemId)
            // Only the mapped config is compared, so fields the mapper leaves out never produce an
            // update.
            if (dataMapper.systemConfig(oldSystem.system) != dataMapper.systemConfig(newSystem.system)) {
                changes += ConfigChange("system", "update", systemId)
            }
            val oldRooms = oldSystem.rooms.associateBy { it.room.id }
            val newRooms = newSystem.rooms.associateBy { it.room.id }
            for (roomId in (oldRooms.keys - newRooms.keys).sorted()) {
                changes += ConfigChange("room", "delete", systemId, roomId)
            }
            for (roomId in (newRooms.keys - oldRooms.keys).sorted()) {
                changes += ConfigChange("room", "add", systemId, roomId)
            }
            for (roomId in oldRooms.keys.intersect(newRooms.keys).sorted()) {
                val oldRoom = oldRooms.getValue(roomId)
                val newRoom = newRooms.getValue(roomId)
                val roomConfigChanged =
                    dataMapper.roomConfig(oldRoom.room) != dataMapper.roomConfig(newRoom.room)
                // A change in schedule count alone marks the room updated without flagging runtime
                // collectors; only a room config difference does.
                val scheduleCountChanged = oldRoom.schedules.size != newRoom.schedules.size
                if (roomConfigChanged || scheduleCountChanged) {
                    changes += ConfigChange(
                        objectType = "room",
                        change = "update",
                        systemId = systemId,
                        roomId = roomId,
                        runtimeCollectorsAffected = roomConfigChanged,
                    )
                }
                val oldPreferences = oldRoom.preferences.associateBy { it.id }
                val newPreferences = newRoom.preferences.associateBy { it.id }
                for (preferenceId in (oldPreferences.keys - newPreferences.keys).sorted()) {
                    changes += ConfigChange("preference", "delete", systemId, roomId, preferenceId)
                }
                for (preferenceId in (newPreferences.keys - oldPreferences.keys).sorted()) {
                    changes += ConfigChange("preference", "add", systemId, roomId, preferenceId)
                }
                for (preferenceId in oldPreferences.keys.intersect(newPreferences.keys).sorted()) {
                    if (
                        dataMapper.preferenceConfig(oldPreferences.getValue(preferenceId)) !=
                            dataMapper.preferenceConfig(newPreferences.getValue(preferenceId))
                    ) {
                        changes += ConfigChange("preference", "update", systemId, roomId, preferenceId)
                    }
                }
                val oldSchedules = oldRoom.schedules.associateBy { it.id }
                val newSchedules = newRoom.schedules.associateBy { it.id }
                // A room missing from the version map counts as version 0, so a room that gains
                // its first nonzero version reports a replace.
                val oldReplaceVersion = oldSystem.scheduleReplaceVersions[roomId] ?: 0L
                val newReplaceVersion = newSystem.scheduleReplaceVersions[roomId] ?: 0L
                // A new replace version reports the room's schedules as replaced as a whole.
                if (oldReplaceVersion != newReplaceVersion) {
                    changes += ConfigChange(
                        objectType = "schedule",
                        change = "replace",
                        systemId = systemId,
                        roomId = roomId,
                    )
                } else {
                    for (scheduleId in (oldSchedules.keys - newSchedules.keys).sorted()) {
                        changes += ConfigChange("schedule", "delete", systemId, roomId, scheduleId)
                    }
                    for (scheduleId in (newSchedules.keys - oldSchedules.keys).sorted()) {
                        changes += ConfigChange("schedule", "add", systemId, roomId, scheduleId)
                    }
                    for (scheduleId in oldSchedules.keys.intersect(newSchedules.keys).sorted()) {
                        if (
                            dataMapper.scheduleConfig(oldSchedules.getValue(scheduleId)) !=
                                dataMapper.scheduleConfig(newSchedules.getValue(scheduleId))
                        ) {
                            changes += ConfigChange("schedule", "update", systemId, roomId, scheduleId)
                        }
                    }
                }
            }
        }
        return changes
    }

    internal fun changeInScope(target: ListenTarget, change: ConfigChange): Boolean =
        when (target.scope) {
            ListenScope.SYSTEMS -> change.objectType == "system"
            ListenScope.SYSTEM -> change.systemId == target.systemId
            // Under room scope, every system-level change for the same system is in scope, not
            // only changes naming this room.
            ListenScope.ROOM -> change.systemId == target.systemId &&
                (change.objectType == "system" || change.roomId == target.roomId)
        }

    internal fun resourceFor(change: ConfigChange): ListenResource =
        when (change.objectType) {
            "system", "room" -> ListenResource.CONFIG
            "preference" -> ListenResource.PREFERENCES
            "schedule" -> ListenResource.SCHEDULES
            else -> error("unsupported config object: ${change.objectType}")
        }

    internal fun deletesTarget(target: ListenTarget, change: ConfigChange): Boolean {
        if (change.change != "delete") {
            return false
        }
        return when (target.scope) {
            // A systems-wide listener never ends on a delete; it only sees system-level changes.
            ListenScope.SYSTEMS -> false
            ListenScope.SYSTEM -> change.objectType == "system" && change.systemId == target.systemId
            // A room delete ends the target by room id alone, without comparing the system id.
            ListenScope.ROOM ->
                (change.objectType == "system" && change.systemId == target.systemId) ||
                    (change.objectType == "room" && change.roomId == target.roomId)
        }
    }

    internal fun affectsRuntimeCollectors(change: ConfigChange): Boolean =
        change.runtimeCollectorsAffected

    // Each renewal extends the lease to 60 seconds from now.
    private suspend fun renewLocked(current: ListenLease) {
        // Example: at monotonic time 5_000 ms the lease expires at 65_000 ms.
        current.expiresAtElapsedMs = monotonicTimeMs() + 60_000L
        scheduleExpiryLocked(current)
    }

    private fun scheduleExpiryLocked(current: ListenLease) {
        // Cancels the previous watcher first so only one expiry job runs per lease after each
        // renewal.
        current.expiryJob?.cancel()
        current.expiryJob = scope.launch { expiryWatch(current) }
    }

    /**
     * Callers must hold the mutex; cancels every job owned by the lease, then clears it, so a
     * later isCurrent returns false.
     */
    internal fun endLeaseLocked() {
        lease?.let { current ->
            current.collectorJobs.forEach(Job::cancel)
            current.configJob?.cancel()
            current.expiryJob?.cancel()
        }
        lease = null
    }

    internal suspend fun isCurrent(generation: Long): Boolean = mutex.withLock {
        val current = lease
        // A lease counts as current only while it matches the generation and the monotonic clock
        // is still before its expiry; equal to expiry counts as expired.
        current != null &&
            current.generation == generation &&
            monotonicTimeMs() < current.expiresAtElapsedMs
    }

    internal suspend fun updateSystemCache(
        current: ListenLease,
        value: Map<String, Any>,
    ): Boolean = mutex.withLock {
        val active = lease
        // Compares against the active lease's generation, so a stale lease's caller gets false and
        // its cache is left untouched; an equal map also returns false.
        if (active != null && active.generation == current.generation && current.lastSystemStatus != value) {
            // Clears and refills in place so the map instance held by the lease stays the same.
            current.lastSystemStatus.clear()
            current.lastSystemStatus.putAll(value)
            true
        } else {
            false
        }
    }

}
