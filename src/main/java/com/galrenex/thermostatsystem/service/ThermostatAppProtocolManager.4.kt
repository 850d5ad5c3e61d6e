package com.galrenex.thermostatsystem.service

import android.os.SystemClock
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val monotonicTimeMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val mutex: Mutex = Mutex()
) {
    companion object {
        private val APP_SOURCE: ThermostatChangeSource = ThermostatChangeSource.EWELINKE_APP
    }

    private enum class ListenResource(val wireValue: String) {
        STATUS("status"),
        CONFIG("config"),
        PREFERENCES("preferences"),
        SCHEDULES("schedules")
    }

    private enum class ListenScope(val wireValue: String) {
        SYSTEMS("systems"),
        SYSTEM("system"),
        ROOM("room")
    }

    private var lease: ListenLease? = null
    private var generation: Long = 0L

    private suspend fun importRoomSchedules(payload: JSONObject): Int {
        service.importSchedules(
            ThermostatImportSchedulesInput(
                systemId = requiredString(payload, "systemId"),
                roomId = requiredString(payload, "roomId"),
                preferences = payload.getJSONArray("preferences").objects()
                    .map { json -> parsePreference(json) },
                schedules = payload.getJSONArray("schedules").objects()
                    .map { json -> parseSchedule(json, allowMissingId = true) },
            ),
            APP_SOURCE,
        )
        // Returns 0 once the import call completes; errors from parsing or the service propagate
        // to the caller.
        return 0
    }

    private fun parseListenRequest(payload: JSONObject, requireDuration: Boolean = true): ListenRequest {
        if (requireDuration) {
            // A listen request that requires a duration must ask for exactly 60 seconds, matching
            // the 60_000 ms lease length set in listen.
            require(payload.optInt("durationSeconds", 0) == 60)
        }
        val refreshSnapshot = if (requireDuration) {
            payload.optBoolean("refreshSnapshot", false)
        } else {
            // Without a duration, refreshSnapshot must be absent, so such a request never forces a
            // new snapshot.
            require(!payload.has("refreshSnapshot"))
            false
        }
        val scope = ListenScope.entries.firstOrNull { candidate ->
            candidate.wireValue == requiredString(payload, "scope")
        } ?: error("invalid listen scope")
        val resources = payload.getJSONArray("resources").toStringList()
            .also { values ->
                require(values.isNotEmpty() && values.distinct().size == values.size) { "invalid listen resources" }
            }
            .map { value -> ListenResource.entries.firstOrNull { it.wireValue == value } ?: error("invalid listen resource") }
            .toSet()
        val target = when (scope) {
            ListenScope.SYSTEMS -> {
                // SYSTEMS listens are global, so no ids are allowed and only config may be
                // requested.
                require(!payload.has("systemId") && !payload.has("roomId") && resources == setOf(ListenResource.CONFIG))
                ListenTarget(scope)
            }
            ListenScope.SYSTEM -> {
                require(!payload.has("roomId"))
                // A system-wide listen may ask only for status and config; preferences and
                // schedules need a room target.
                require(resources.all { it == ListenResource.STATUS || it == ListenResource.CONFIG })
                ListenTarget(scope, requiredString(payload, "systemId"))
            }
            ListenScope.ROOM -> ListenTarget(
                scope,
                requiredString(payload, "systemId"),
                requiredString(payload, "roomId")
            )
        }
        return ListenRequest(target, resources, refreshSnapshot)
    }

    private suspend fun listen(
        sequence: String,
        request: ListenRequest
    ): Int {
        if (sequence.isBlank()) {
            return 400
        }
        val target = request.target
        val snapshot = service.getConfigSnapshot(target.systemId)
        // Every scope except SYSTEMS must name a system present in the snapshot; an unknown system
        // answers 400 without touching the lease.
        if (target.scope != ListenScope.SYSTEMS && snapshot.none { it.system.id == target.systemId }) {
            return 400
        }
        // The system was already found above, so first() cannot throw here.
        if (target.scope == ListenScope.ROOM &&
            snapshot.first { it.system.id == target.systemId }.rooms.none { it.room.id == target.roomId }
        ) {
            return 400
        }
        // Read before taking the mutex, so the renewal window is measured from when this call
        // started rather than from when the lock was acquired.
        val now = monotonicTimeMs()
        return mutex.withLock {
            val current = lease
            // The same target and resources within the lease window only extend the existing lease.
            if (current != null &&
                sameListenIdentity(current.request, request) &&
                !request.refreshSnapshot &&
                now < current.expiresAtElapsedMs
            ) {
                renewLocked(current)
                Logger.d("ThermostatAppProtocol", "续期 App 温控监听：scope=${target.scope.wireValue}，systemId=${target.systemId}，roomId=${target.roomId}")
                return@withLock 0
            }
            // Any different target, different resources, forced refresh or expired lease replaces
            // the current lease rather than coexisting with it; only one lease is held at a time.
            endLeaseLocked()
            // Each new lease gets a larger generation, so the initial report launched below
            // carries the generation of the lease it belongs to.
            generation += 1
            val newLease = ListenLease(
                request.copy(refreshSnapshot = false),
                sequence,
                generation,
                now + 60_000L,
                snapshot
            )
            lease = newLease
            Logger.i(
                "ThermostatAppProtocol",
                "开启 App 温控监听：scope=${target.scope.wireValue}，systemId=${target.systemId}，roomId=${target.roomId}，resources=${request.resources.map(ListenResource::wireValue)}"
            )
            scheduleExpiryLocked(newLease)
            // The initial state report runs outside the mutex; a failure is only logged and the
            // lease stays active.
            scope.launch {
                runCatching {
                    dispatchQuery(
                        "__listenThermostatChanges",
                        JSONObject()
                            .apply {
                                target.systemId?.let { put("systemId", it) }
                                target.roomId?.let { put("roomId", it) }
                            },
                        newLease.generation
                    )
                }.onFailure { error ->
                    Logger.w("ThermostatAppProtocol", "App 温控监听初始状态上报失败：${error.message}")
                }
            }
            0
        }
    }

    private fun sameListenIdentity(first: ListenRequest, second: ListenRequest): Boolean {
        return first.target == second.target && first.resources == second.resources
    }
}
