/*
 * Turns App thermostat commands (an action name plus a JSON payload) into calls on
 * IThermostatSystemService and returns ERROR_OK or ERROR_INVALID. It also runs at most one listen
 * lease that pushes configuration and runtime status back to the App. handle dispatches by action.
 * Create actions pass through createOnce, which caches each request sequence's outcome so a retry
 * does not create twice. listen replaces or renews the single lease under mutex and numbers it by
 * generation, and every later asynchronous step rechecks that number before it touches the lease
 * or reports. Collectors are installed only after the first snapshot is reported, and
 * endLeaseLocked cancels them all together.
 */
package com.galrenex.thermostatsystem.service

import android.os.SystemClock
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.JsonNull
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * App 到 Thermostat System 的反向温控指令入口。
 *
 * 这里只负责协议解析、参数校验和错误映射；业务状态变更交给 IThermostatSystemService 完成。
 */
internal class ThermostatAppProtocolManager(
    internal val service: IThermostatSystemService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    internal val monotonicTimeMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val reportSink: (suspend (Map<String, Any?>) -> Unit)? = null,
    private val candidateProvider: (suspend (JSONObject) -> Map<String, Any?>?)? = null,
) {

    // Guards lease and generation. The ...Locked functions here are called with it already held,
    // and coroutines started for a lease take it again before they read or change the lease.
    internal val mutex = Mutex()
    // Maps a request sequence to the outcome of its first create attempt. It is cleared on
    // connect, disconnect and cleanup, so a sequence is only remembered within one connection.
    private val createSequenceCache = ConcurrentHashMap<String, CachedCreate>()
    // Shared with the snapshot query, so diffConfig judges config equality on the mapped wire form
    // rather than on the entities.
    internal val dataMapper = ThermostatAppDataMapper(service)
    private val snapshotQuery = ThermostatAppSnapshotQuery(service, dataMapper, candidateProvider)
    // Kept apart from mutex so a slow create cannot hold up lease handling. Holding it makes the
    // cache lookup and the create one step, so two requests with the same sequence cannot both
    // create.
    private val createMutex = Mutex()

    // Goes up by one for each new lease but not on renewal. Coroutines capture it and compare it
    // with lease.generation, so results for a lease that was replaced or ended are dropped.
    private var generation: Long = 0L
    // The single active listen, or null when there is none. It is only read or replaced while
    // mutex is held.
    internal var lease: ListenLease? = null

    // Read-only queries are answered by snapshotQuery and returned to the caller instead of being
    // reported. No lease and no create cache are involved.
    suspend fun query(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Map<String, Any?>? {
        return snapshotQuery.query(sequence, action, payloadJson)
    }

    // Never throws for bad input. Malformed JSON, an unknown action, and any exception from
    // parsing or from the service all become ERROR_INVALID, while cancellation is rethrown so the
    // calling coroutine still stops.
    suspend fun handle(sequence: String, action: String, payloadJson: String): Int {
        // A payload that is not a JSON object, such as "[]" or "", is rejected before the action
        // is logged.
        val payload = runCatching { JSONObject(payloadJson) }.getOrNull() ?: return ERROR_INVALID
        return try {
            Logger.d(TAG, "收到 App 温控操作：action=$action")
            when (action) {
                "createSystemConfig" -> createSystem(sequence, payload)
                "createRoomConfig" -> createRoom(sequence, payload)
                "setManualTargetTemperature" -> setManualTargetTemperature(payload)
                // 服务调用没有返回码，正常完成即视为成功
                "startConfiguredBoost" -> {
                    service.startConfiguredBoost(
                        payload.requiredString("systemId"),
                        payload.requiredString("roomId"),
                        APP_SOURCE,
                    )
                    ERROR_OK
                }
                "listenThermostatChanges" -> {
                    // The listen duration is fixed: durationSeconds 30, or a missing value read as
                    // 0, is rejected here, and parseListenRequest checks the value again.
                    if (payload.optInt("durationSeconds", 0) != 60) {
                        ERROR_INVALID
                    } else {
                        listen(sequence, parseListenRequest(payload))
                    }
                }
                "cancelThermostatListen" -> cancelListen(parseListenRequest(payload, requireDuration = false))
                "updatePreference" -> updatePreference(payload)
                "deletePreference" -> deletePreference(payload)
                "setRoomMode" -> setRoomMode(payload)
                "cancelRoomRetry" -> {
                    service.cancelRoomRetry(
                        payload.requiredString("systemId"),
                        payload.requiredString("roomId"),
                        APP_SOURCE,
                    )
                    ERROR_OK
                }
                "startBoost" -> startBoost(payload)
                "cancelBoost" -> cancelBoost(payload)
                "updateSystemConfig" -> updateSystem(payload)
                "deleteSystemConfig" -> deleteSystem(payload)
                "updateRoomConfig" -> updateRoom(payload)
                "deleteRoomConfig" -> deleteRoom(payload)
                "updateSchedule" -> updateSchedule(payload)
                "deleteSchedule" -> deleteSchedule(payload)
                "importRoomSchedules" -> importRoomSchedules(payload)
                else -> ERROR_INVALID
            }
        } catch (exception: CancellationException) {
            // Rethrown so that coroutine cancellation is not turned into an ERROR_INVALID reply.
            throw exception
        } catch (exception: Exception) {
            // Only the exception message is logged; the App receives just the code.
            Logger.w(TAG, "App 温控操作处理失败：action=$action，原因=${exception.message}")
            ERROR_INVALID
        }
    }

    // On a fresh connection, sequences from the old connection must count as new and no collector
    // may keep reporting for an old listen. So both the cache and the lease are cleared, and this
    // waits for the lease lock.
    suspend fun onCloudConnected() {
        Logger.i(TAG, "App 长连接已连接，清理旧请求与状态监听")
        createSequenceCache.clear()
        mutex.withLock { endLeaseLocked() }
    }

    // Not suspending, so the lease is ended in a launched coroutine and may still be active
    // briefly after this returns. The create cache is cleared at once.
    fun onCloudDisconnected() {
        Logger.i(TAG, "App 长连接已断开，清理状态监听")
        scope.launch { mutex.withLock { endLeaseLocked() } }
        createSequenceCache.clear()
    }

    // Cancelling scope stops every coroutine launched here, including collectors, expiry timers
    // and pending reports. Later launches on the cancelled scope start no work.
    fun cleanup() {
        createSequenceCache.clear()
        scope.cancel()
    }

    // Runs through createOnce, so a retried sequence with the same payload returns the cached code
    // instead of creating a second system. The invoked creator's map becomes the reported data.
    private suspend fun createSystem(sequence: String, payload: JSONObject): Int =
        createOnce(
            sequence = sequence,
            action = "createSystemConfig",
            payload = payload,
        ) { ThermostatAppProtocolManagerCreateSystem(payload, this).invoke() }

    // Creates a room with its initial preferences and schedules, then reports that room as read
    // back from the stored config.
    private suspend fun createRoom(sequence: String, payload: JSONObject): Int =
        createOnce(
            sequence = sequence,
            action = "createRoomConfig",
            payload = payload,
        ) {
            val systemId = payload.requiredString("systemId")
            val input = payload.getJSONObject("room")
            // A new room must not carry its own id or systemId. The system comes from the outer
            // payload, and the room id is taken from the entity that createRoom returns.
            require(!input.has("id") && !input.has("systemId")) { "create room must not contain persistent ids" }
            // includeInitialState is true here, so any preferences and schedules in the room body
            // are created with the room instead of being ignored.
            val roomInput = parseRoomInput(
                systemId = systemId,
                roomId = null,
                json = input,
                includeInitialState = true,
            )
            val entity = service.createRoom(roomInput, APP_SOURCE)
            // Reads the room back so the reply shows it as stored. If it is not found, first
            // throws, and createOnce then records ERROR_INVALID for this sequence even though the
            // room was created.
            val room = service.getConfigSnapshot(systemId)
                .flatMap { it.rooms }
                .first { it.room.id == entity.id }
            mapOf("room" to dataMapper.roomConfigWithState(room))
        }

    // Makes a create idempotent per sequence. The first call runs create and caches its code and
    // result. A later call with the same sequence, action and canonical payload gets the cached
    // code without creating again. The same sequence with another action or payload gets
    // ERROR_INVALID. A failed first attempt is cached as ERROR_INVALID, so retrying that sequence
    // does not run create again.
    private suspend fun createOnce(
        sequence: String,
        action: String,
        payload: JSONObject,
        create: suspend () -> Map<String, Any?>,
    ): Int = createMutex.withLock {
        if (sequence.isBlank()) return@withLock ERROR_INVALID
        // Independent of key order: {"b":1,"a":2} and {"a":2,"b":1} produce the same fingerprint
        // and count as the same payload.
        val payloadFingerprint = canonicalJson(payload)
        val cached = createSequenceCache[sequence]
        if (cached != null) {
            // A reused sequence must repeat the exact request; any other action or body under it
            // is refused rather than served from the cache.
            if (cached.action != action || cached.payloadFingerprint != payloadFingerprint) return@withLock ERROR_INVALID
            val cachedResult = cached.result
            // Replays a stored result only if it was never marked delivered. Failed entries have a
            // null result and are never replayed.
            if (!cached.delivered && cachedResult != null) {
                cached.delivered = true
                scope.launch { report(cachedResult) }
            }
            // A repeat returns the first attempt's code: ERROR_OK for a success, ERROR_INVALID for
            // a cached failure.
            return@withLock cached.error
        }
        try {
            val data = create()
            // The reply wraps the data with the action and the request sequence, so the App can
            // match it to its create request.
            val result = mapOf("thermostatResult" to mapOf(
                "action" to action,
                "requestSequence" to sequence,
                "data" to data,
            ))
            val entry = CachedCreate(
                action = action,
                payloadFingerprint = payloadFingerprint,
                error = ERROR_OK,
                result = result,
            )
            // The entry is stored and marked delivered before the report is launched. A repeat of
            // this sequence therefore takes the cached branch and does not report a second time.
            createSequenceCache[sequence] = entry
            createSequenceCache[sequence]?.delivered = true
            // The report runs asynchronously after ERROR_OK is returned, so a failure to deliver
            // it does not change the code.
            scope.launch { report(result) }
            ERROR_OK
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The failure is cached with no result before it is rethrown, and handle then maps the
            // exception to ERROR_INVALID.
            createSequenceCache[sequence] = CachedCreate(action, payloadFingerprint, ERROR_INVALID, null)
            throw error
        }
    }

    // Every preference and schedule is parsed before the service is called, so one malformed entry
    // rejects the whole import. Imported schedules may omit their id.
    private suspend fun importRoomSchedules(payload: JSONObject): Int {
        service.importSchedules(
            ThermostatImportSchedulesInput(
                systemId = payload.requiredString("systemId"),
                roomId = payload.requiredString("roomId"),
                preferences = payload.getJSONArray("preferences").objects()
                    .map { json -> parsePreference(json) },
                schedules = payload.getJSONArray("schedules").objects()
                    .map { json -> parseSchedule(json, allowMissingId = true) },
            ),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    // Validates a listen or cancel payload into a request. Any rule broken here throws, and handle
    // turns that into ERROR_INVALID.
    private fun parseListenRequest(payload: JSONObject, requireDuration: Boolean = true): ListenRequest {
        if (requireDuration) {
            require(payload.optInt("durationSeconds", 0) == 60)
        }
        // refreshSnapshot may only accompany a listen; a cancel payload must not contain the key
        // at all, not even as false.
        val refreshSnapshot = if (requireDuration) {
            payload.optBoolean("refreshSnapshot", false)
        } else {
            require(!payload.has("refreshSnapshot"))
            false
        }
        val scope = ListenScope.entries.firstOrNull { candidate ->
            candidate.wireValue == payload.requiredString("scope")
        } ?: error("invalid listen scope")
        // Resources must be non-empty, without duplicates, and all known. For example,
        // ["status","status"] fails the duplicate check and ["config","x"] fails the lookup.
        val resources = payload.getJSONArray("resources").toStringList()
            .also { values ->
                require(values.isNotEmpty() && values.distinct().size == values.size) { "invalid listen resources" }
            }
            .map { value -> ListenResource.entries.firstOrNull { it.wireValue == value } ?: error("invalid listen resource") }
            .toSet()
        val target = when (scope) {
            ListenScope.SYSTEMS -> {
                // SYSTEMS covers every system, so it takes no ids and only the config resource.
                require(!payload.has("systemId") && !payload.has("roomId") && resources == setOf(ListenResource.CONFIG))
                ListenTarget(scope)
            }
            ListenScope.SYSTEM -> {
                // SYSTEM needs a systemId and allows only status and config, because preferences
                // and schedules are only defined for a room.
                require(!payload.has("roomId"))
                require(resources.all { it == ListenResource.STATUS || it == ListenResource.CONFIG })
                ListenTarget(scope, payload.requiredString("systemId"))
            }
            // ROOM needs both ids and accepts any resource; it is the only scope that
            // roomForTarget accepts.
            ListenScope.ROOM -> ListenTarget(
                scope,
                payload.requiredString("systemId"),
                payload.requiredString("roomId")
            )
        }
        return ListenRequest(target, resources, refreshSnapshot)
    }

    // Starts, renews or replaces the single listen lease. The ids are checked against a config
    // snapshot, and the first report plus the later collectors are scheduled.
    private suspend fun listen(
        sequence: String,
        request: ListenRequest
    ): Int {
        if (sequence.isBlank()) {
            return ERROR_INVALID
        }
        val target = request.target
        // Taken before the lock and stored in a new lease as the baseline for the first report and
        // for later config diffs.
        val snapshot = service.getConfigSnapshot(target.systemId)
        // An unknown system or room is refused here. The later lookups with first() depend on this
        // check and would otherwise throw.
        if (target.scope != ListenScope.SYSTEMS && snapshot.none { it.system.id == target.systemId }) {
            return ERROR_INVALID
        }
        if (target.scope == ListenScope.ROOM &&
            snapshot.first { it.system.id == target.systemId }.rooms.none { it.room.id == target.roomId }
        ) {
            return ERROR_INVALID
        }
        // Read once before waiting for the lock, so both the renewal check and the new expiry use
        // the same instant.
        val now = monotonicTimeMs()
        return mutex.withLock {
            val current = lease
            // The same target and resources within the lease window only extend the existing lease.
            if (current != null &&
                sameListenIdentity(current.request, request) &&
                !request.refreshSnapshot &&
                now < current.expiresAtElapsedMs
            ) {
                // A renewal keeps the generation, collectors and baseline snapshot, and only moves
                // the expiry. A refreshSnapshot request or an expired lease falls through and
                // builds a new lease.
                renewLocked(current)
                Logger.d(TAG, "续期 App 温控监听：scope=${target.scope.wireValue}，systemId=${target.systemId}，roomId=${target.roomId}")
                return@withLock ERROR_OK
            }
            // The previous lease's collectors and timers are cancelled first, so two leases never
            // report at once.
            endLeaseLocked()
            // For example, if lease 3 is replaced the new lease gets 4, and any leftover coroutine
            // of lease 3 then fails isCurrent(3) and stops.
            generation += 1
            // refreshSnapshot is cleared in the stored request, so a later plain request with the
            // same identity renews this lease instead of replacing it.
            val newLease = ListenLease(
                request.copy(refreshSnapshot = false),
                sequence,
                generation,
                now + LEASE_MS,
                snapshot
            )
            lease = newLease
            Logger.i(
                TAG,
                "开启 App 温控监听：scope=${target.scope.wireValue}，systemId=${target.systemId}，roomId=${target.roomId}，resources=${request.resources.map(ListenResource::wireValue)}"
            )
            // Each lease has its own expiry timer. renewLocked reschedules it, and endLeaseLocked
            // cancels it.
            scheduleExpiryLocked(newLease)
            // The first report runs after the lock is released and does not delay the ERROR_OK
            // reply. If it fails, it is only logged, and the collectors are then never installed
            // for this lease.
            scope.launch {
                runCatching {
                    dispatchQuery(
                        ACTION_LISTEN_CHANGES,
                        JSONObject()
                            .apply {
                                target.systemId?.let { put("systemId", it) }
                                target.roomId?.let { put("roomId", it) }
                            },
                        newLease.generation
                    )
                }.onFailure { error ->
                    Logger.w(TAG, "App 温控监听初始状态上报失败：${error.message}")
                }
            }
            ERROR_OK
        }
    }

    // Identity leaves out refreshSnapshot and the request sequence, so a renewal keeps the
    // sequence of the request that created the lease.
    private fun sameListenIdentity(first: ListenRequest, second: ListenRequest): Boolean {
        return first.target == second.target && first.resources == second.resources
    }

    // Always returns ERROR_OK, even when no lease matches or none exists, so a cancel for an
    // already expired listen still succeeds.
    private suspend fun cancelListen(request: ListenRequest): Int {
        return mutex.withLock {
            // Only the lease that matches both target and resources is ended.
            if (lease?.request?.target == request.target && lease?.request?.resources == request.resources) {
                endLeaseLocked()
                Logger.i(
                    TAG,
                    "取消 App 温控监听：scope=${request.target.scope.wireValue}，" +
                        "systemId=${request.target.systemId}，roomId=${request.target.roomId}"
                )
            }
            ERROR_OK
        }
    }

    // Replaces a system's settings. An unknown temperatureUnit name makes valueOf throw, which
    // handle maps to ERROR_INVALID.
    private suspend fun updateSystem(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val systemJson = payload.getJSONObject("system")
        // The id inside the body must match the addressed system.
        if (systemJson.optString("id") != systemId) return ERROR_INVALID
        service.updateSystem(
            ThermostatSystemInput(
                id = systemId,
                name = systemJson.requiredString("name"),
                temperatureUnit = TemperatureUnit.valueOf(systemJson.requiredString("temperatureUnit")),
                antifrost = Antifrost(
                    targetTempC = systemJson.getJSONObject("antiFrost").getDouble("targetTempC").toFloat(),
                ),
                executionDevice = parseExecutionDevice(systemJson.getJSONObject("executionDevice")),
            ),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun deleteSystem(payload: JSONObject): Int {
        service.deleteSystem(payload.requiredString("systemId"), APP_SOURCE)
        return ERROR_OK
    }

    private suspend fun updateRoom(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        val roomJson = payload.getJSONObject("room")
        // A missing id inside the room body reads as "", while roomId is non-blank, so the
        // mismatch rejects it.
        if (roomJson.optString("id") != roomId) return ERROR_INVALID
        // includeInitialState keeps its default false, so any preferences or schedules in an
        // update body are ignored.
        service.updateRoom(parseRoomInput(systemId, roomId, roomJson), APP_SOURCE)
        return ERROR_OK
    }

    private suspend fun deleteRoom(payload: JSONObject): Int {
        service.deleteRoom(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun updatePreference(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        val preference = parsePreference(payload.getJSONObject("preference"))
        service.updatePreference(
            systemId,
            roomId,
            preference,
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun deletePreference(payload: JSONObject): Int {
        service.deletePreference(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.requiredString("preferenceId"),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun updateSchedule(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        // A missing, null or blank schedule id becomes an empty string rather than an error.
        val schedule = parseSchedule(payload.getJSONObject("schedule"), allowMissingId = true)
        service.updateSchedule(
            systemId,
            roomId,
            schedule,
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun deleteSchedule(payload: JSONObject): Int {
        service.deleteSchedule(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.requiredString("scheduleId"),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun setRoomMode(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        // An unrecognised mode returns ERROR_INVALID directly, without an exception.
        val mode = ControlMode.fromValue(payload.requiredString("mode")) ?: return ERROR_INVALID
        service.setRoomMode(
            systemId,
            roomId,
            mode,
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun setManualTargetTemperature(payload: JSONObject): Int {
        service.setManualTargetTemperature(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.getDouble("targetTempC").toFloat(),
            APP_SOURCE,
        )
        return ERROR_OK
    }

    private suspend fun startBoost(payload: JSONObject): Int {
        // targetTempC is optional: if it is missing, JSON null or not finite, null is passed to
        // the service. durationSeconds is required, and 0 or a negative value is refused before
        // the service is called.
        val temperature = jsonNumberOrNull(payload, "targetTempC")?.toFloat()
        val duration = payload.getLong("durationSeconds")
        if (duration <= 0L) return ERROR_INVALID
        service.startBoost(payload.requiredString("systemId"), payload.requiredString("roomId"), temperature, duration, APP_SOURCE)
        return ERROR_OK
    }

    private suspend fun cancelBoost(payload: JSONObject): Int {
        service.cancelBoost(payload.requiredString("systemId"), payload.requiredString("roomId"), APP_SOURCE)
        return ERROR_OK
    }

    // Builds and reports one thermostatResult. With a lease generation it serves a listen and
    // quits silently once that lease is stale; with null generation it reports unconditionally.
    private suspend fun dispatchQuery(action: String, payload: JSONObject, leaseGeneration: Long? = null) {
        if (leaseGeneration != null && !isCurrent(leaseGeneration)) return
        // Listen data is built from the lease's stored snapshot; every other action goes to
        // snapshotQuery.
        val data = if (action == ACTION_LISTEN_CHANGES) {
            // 监听查询必须绑定 lease generation
            listenChangesSnapshot(requireNotNull(leaseGeneration))
        } else {
            snapshotQuery.queryData(action, payload)
        }
        // The internal action name is turned back into the public listen action name before it is
        // reported.
        val reportedAction = if (action == ACTION_LISTEN_CHANGES) "listenThermostatChanges" else action
        // Checked again because building the data suspends and the lease may have ended or been
        // replaced in the meantime.
        if (leaseGeneration != null && !isCurrent(leaseGeneration)) return
        val result = linkedMapOf<String, Any?>("action" to reportedAction, "data" to data)
        if (action == ACTION_LISTEN_CHANGES) {
            // 上报前确认当前 lease 仍属于本 generation，并附上它的 requestSequence。
            val activeSequence = mutex.withLock {
                lease?.takeIf { leaseGeneration != null && it.generation == leaseGeneration }?.requestSequence
            } ?: return
            // The sequence is read under the lock at send time, and the report is dropped if no
            // lease of this generation remains.
            result["requestSequence"] = activeSequence
        }
        val reportParams = mapOf("thermostatResult" to result)
        // A lease report goes through reportForLease, which checks once more, under the lock, for
        // a matching generation and an unexpired lease before sending.
        if (leaseGeneration == null) {
            report(reportParams)
        } else {
            reportForLease(leaseGeneration, reportParams)
        }
        Logger.d(TAG, "App 温控数据已上报：action=$reportedAction")
        // 首包上报完成后再安装实时监听。
        if (leaseGeneration != null && action == ACTION_LISTEN_CHANGES) {
            // installLeaseCollectors itself checks generation, expiry and whether collectors
            // already exist, so a late or repeated call installs nothing.
            installLeaseCollectors(leaseGeneration)
        }
    }

    // Builds the first listen payload from the lease's stored snapshot, not a fresh read. Config,
    // preference and schedule entries are keyed by resource, and status is added last. It throws
    // when the lease of this generation is gone, and that exception ends the launched first
    // report.
    private suspend fun listenChangesSnapshot(expectedGeneration: Long): Map<String, Any?> {
        val snapshotSource: ListenLease
        mutex.withLock {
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
        // Which config keys appear depends on scope: systems for SYSTEMS, system plus rooms for
        // SYSTEM, and system plus room for ROOM.
        if (ListenResource.CONFIG in request.resources) {
            when (target.scope) {
                ListenScope.SYSTEMS -> {
                    payload["systems"] = snapshots.map { dataMapper.systemConfig(it.system) }
                }
                ListenScope.SYSTEM -> {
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
        // parseListenRequest allows preferences and schedules only in ROOM scope, so
        // roomForTarget's scope check holds here.
        if (ListenResource.PREFERENCES in request.resources) {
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
        // Without status the payload holds config data only, and no runtime flows are read.
        if (ListenResource.STATUS !in request.resources) {
            return payload
        }
        when (target.scope) {
            // parseListenRequest limits SYSTEMS to config, so this branch is only reached if that
            // rule changes.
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

    // Finds the single room a ROOM target names. It throws for any other scope or when the room is
    // absent from the snapshot.
    private fun roomForTarget(
        snapshots: List<ThermostatSystemSnapshot>,
        target: ListenTarget,
    ): ThermostatRoomWithPreferencesAndSchedules {
        require(target.scope == ListenScope.ROOM)
        return snapshots.first { it.system.id == target.systemId }
            .rooms
            .first { it.room.id == target.roomId }
    }

    // Reads the current system status once and each room's current status, using first() on their
    // flows. Every room status is built with that same system actuatorOn value. The results seed
    // the lease caches only if the lease still targets this system under this generation.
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
            if (
                currentLease != null &&
                expectedGeneration != null &&
                currentLease.generation == expectedGeneration &&
                currentLease.request.target.scope == ListenScope.SYSTEM &&
                currentLease.request.target.systemId == systemId
            ) {
                // Both caches are replaced rather than merged, so rooms that are no longer in the
                // snapshot leave the cache.
                currentLease.lastSystemStatus.clear()
                currentLease.lastSystemStatus.putAll(systemStatus)
                currentLease.lastRoomStatuses.clear()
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


    // Reads the room status and then the system status, and builds one room status from them. It
    // caches that status only if the same lease still targets exactly this room.
    private suspend fun listenRoomSnapshot(
        systemId: String,
        room: ThermostatRoomWithPreferencesAndSchedules,
        expectedGeneration: Long?,
    ): Map<String, Any?> {
        val runtime = service.observeRoomRuntimeStatus(room.room.id).first()
        val systemRuntime = service.observeSystemRuntimeStatus(systemId).first()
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

    // Installs collectors once per lease: it does nothing if the generation changed, the lease
    // expired, or configJob is already set. The config collector is always started, and runtime
    // collectors only when status was requested.
    private suspend fun installLeaseCollectors(expectedGeneration: Long) {
        mutex.withLock {
            val current = lease ?: return
            if (current.generation != expectedGeneration || monotonicTimeMs() >= current.expiresAtElapsedMs) return
            if (current.configJob != null) return
            if (current.request.resources.contains(ListenResource.STATUS)) {
                installRuntimeCollectors(current)
            }
            current.configJob = scope.launch {
                observeConfigChanges(current)
            }
        }
    }

    // Starts the runtime status collectors and adds their jobs to collectorJobs so endLeaseLocked
    // can cancel them. It returns without starting anything for a target with no systemId, or when
    // the system is missing from the lease snapshot. SYSTEM gets one system collector plus one per
    // room in the stored snapshot; ROOM gets a single collector.
    internal fun installRuntimeCollectors(current: ListenLease) {
        val target = current.request.target
        val systemId = target.systemId ?: return
        val system = current.configSnapshot.firstOrNull { it.system.id == systemId } ?: return
        when (target.scope) {
            ListenScope.SYSTEMS -> Unit
            ListenScope.SYSTEM -> {
                current.collectorJobs += scope.launch {
                    service.observeSystemRuntimeStatus(systemId).collect(ThermostatAppProtocolManagerSystemCollector(this@ThermostatAppProtocolManager, current))
                }
                system.rooms.forEach { room ->
                    current.collectorJobs += scope.launch {
                        // combine emits only after both flows have produced a value, then again
                        // whenever either one changes, so a room status is recomputed when the
                        // system actuator changes.
                        combine(
                            service.observeRoomRuntimeStatus(room.room.id),
                            service.observeSystemRuntimeStatus(systemId),
                        ) { roomStatus, systemStatus ->
                            roomStatus to systemStatus
                        }.collect(RoomStatusCollector(this@ThermostatAppProtocolManager, systemId, room, current))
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
                    }.collect(ThermostatAppProtocolManagerRuntimeCollector(this@ThermostatAppProtocolManager, systemId, current, roomId))
                }
            }
        }
    }

    // Runs until the config flow ends or the lease's configJob is cancelled.
    private suspend fun observeConfigChanges(current: ListenLease) {
        service.observeConfigChanges().collect(ConfigChangeCollector(this, current))
    }

    // Lists config differences in a fixed order: deleted systems, then added systems, then for
    // each shared system its update, room deletes and adds, and per shared room its update,
    // preference and schedule changes. Ids are sorted at every level, so the same two snapshots
    // always give the same list.
    internal fun diffConfig(
        previous: List<ThermostatSystemSnapshot>,
        latest: List<ThermostatSystemSnapshot>,
    ): List<ConfigChange> {
        val previousById = previous.associateBy { it.system.id }
        val latestById = latest.associateBy { it.system.id }
        val changes = mutableListOf<ConfigChange>()
        for (systemId in (previousById.keys - latestById.keys).sorted()) {
            changes += ConfigChange("system", "delete", systemId)
        }
        for (systemId in (latestById.keys - previousById.keys).sorted()) {
            changes += ConfigChange("system", "add", systemId)
        }
        for (systemId in previousById.keys.intersect(latestById.keys).sorted()) {
            val oldSystem = previousById.getValue(systemId)
            val newSystem = latestById.getValue(systemId)
            // Equality is judged on the mapped config, so fields the mapper does not output never
            // register as an update.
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
                // A different schedule count also reports the room as updated, but it affects
                // runtime collectors only when the room config changed. For example, adding one
                // schedule to an unchanged room yields a room update with the flag false plus a
                // schedule add.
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
                // A room with no recorded replace version counts as version 0, so a first replace
                // (0 to 1) is reported.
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

    // Decides whether a change concerns the target. SYSTEMS sees only system objects. SYSTEM sees
    // everything within its system. ROOM sees its system's system-level changes plus anything in
    // its own room, but not changes in sibling rooms.
    internal fun changeInScope(target: ListenTarget, change: ConfigChange): Boolean =
        when (target.scope) {
            ListenScope.SYSTEMS -> change.objectType == "system"
            ListenScope.SYSTEM -> change.systemId == target.systemId
            ListenScope.ROOM -> change.systemId == target.systemId &&
                (change.objectType == "system" || change.roomId == target.roomId)
        }

    // diffConfig only produces the four handled object types; any other type throws.
    internal fun resourceFor(change: ConfigChange): ListenResource =
        when (change.objectType) {
            "system", "room" -> ListenResource.CONFIG
            "preference" -> ListenResource.PREFERENCES
            "schedule" -> ListenResource.SCHEDULES
            else -> error("unsupported config object: ${change.objectType}")
        }

    // Only deletions can end a target. A room delete is matched on roomId alone, and a SYSTEMS
    // target is never deleted.
    internal fun deletesTarget(target: ListenTarget, change: ConfigChange): Boolean {
        if (change.change != "delete") {
            return false
        }
        return when (target.scope) {
            ListenScope.SYSTEMS -> false
            ListenScope.SYSTEM -> change.objectType == "system" && change.systemId == target.systemId
            ListenScope.ROOM ->
                (change.objectType == "system" && change.systemId == target.systemId) ||
                    (change.objectType == "room" && change.roomId == target.roomId)
        }
    }

    // True by default for system and room changes and false for others. diffConfig clears it for a
    // room update that was caused only by a schedule count change.
    internal fun affectsRuntimeCollectors(change: ConfigChange): Boolean =
        change.runtimeCollectorsAffected

    // Each renewal extends the lease to 60 seconds from now.
    private suspend fun renewLocked(current: ListenLease) {
        current.expiresAtElapsedMs = monotonicTimeMs() + LEASE_MS
        scheduleExpiryLocked(current)
    }

    // Cancels the previous timer first, so each lease has at most one expiry coroutine.
    private fun scheduleExpiryLocked(current: ListenLease) {
        current.expiryJob?.cancel()
        current.expiryJob = scope.launch { ExpiryTask(current, this@ThermostatAppProtocolManager).awaitExpiry() }
    }

    // Cancels every job the lease owns and clears lease; with no lease it only writes null.
    // generation is left as it is, so stale coroutines fail their checks because the lease is null
    // or has a different generation.
    internal fun endLeaseLocked() {
        lease?.let { current ->
            current.collectorJobs.forEach(Job::cancel)
            current.configJob?.cancel()
            current.expiryJob?.cancel()
        }
        lease = null
    }

    // Also false for a lease that has expired but has not been ended yet.
    internal suspend fun isCurrent(generation: Long): Boolean = mutex.withLock {
        val current = lease
        current != null &&
            current.generation == generation &&
            monotonicTimeMs() < current.expiresAtElapsedMs
    }

    // Returns true only while the lease of the same generation is still active and the value
    // differs from the cached one, storing the value in that case. An unchanged value or a stale
    // lease yields false.
    internal suspend fun updateSystemCache(
        current: ListenLease,
        value: Map<String, Any?>,
    ): Boolean = mutex.withLock {
        val active = lease
        if (active != null && active.generation == current.generation && current.lastSystemStatus != value) {
            current.lastSystemStatus.clear()
            current.lastSystemStatus.putAll(value)
            true
        } else {
            false
        }
    }


    /**
     * Stores a room status in the lease's cache and returns whether it changed.
     *
     * No App report is sent from here.
     */
    suspend fun updateRoomCache(current: ListenLease, value: Map<String, Any?>): Boolean {
        mutex.withLock {
            if (lease?.generation != current.generation) {
                return false
            }
            // A status without a roomId is not cached and counts as unchanged.
            val roomId = value["roomId"]?.toString() ?: return false

            val changed = current.lastRoomStatuses[roomId] != value
            if (changed) current.lastRoomStatuses[roomId] = value
            return changed
        }
    }

    private suspend fun getSnapshot(payload: JSONObject): ThermostatSystemSnapshot =
        snapshotQuery.getSnapshot(payload)

    private suspend fun getRoomSnapshot(payload: JSONObject): ThermostatRoomWithPreferencesAndSchedules =
        snapshotQuery.getRoomSnapshot(payload)

    // Builds a room input from a room body; a missing required field or an unknown room type
    // throws. executionDevice is optional. When includeInitialState is false, preferences and
    // schedules come out empty even when the body contains them.
    fun parseRoomInput(
        systemId: String,
        roomId: String?,
        json: JSONObject,
        includeInitialState: Boolean = false,
    ): ThermostatRoomInput =
        ThermostatRoomInput(
            id = roomId,
            systemId = systemId,
            name = json.requiredString("name"),
            type = ThermostatRoomType.valueOf(json.requiredString("type")),
            temperatureSourceDeviceId = json.requiredString("temperatureSourceDeviceId"),
            executionDevice = json.optJSONObject("executionDevice")?.let { parseExecutionDevice(it) },
            tempHysteresisC = json.getDouble("tempHysteresisC").toFloat(),
            targetTempConfig = json.getJSONObject("targetTempConfig").let {
                TargetTempConfig(
                    min = it.getDouble("min").toFloat(),
                    max = it.getDouble("max").toFloat(),
                )
            },
            preferences = json.optJSONArray("preferences")
                ?.takeIf { includeInitialState }
                ?.objects()
                ?.map { parsePreference(it) }.orEmpty(),
            schedules = json.optJSONArray("schedules")
                ?.takeIf { includeInitialState }
                ?.objects()
                ?.map { parseSchedule(it, allowMissingId = true) }.orEmpty(),
        )

    // The name is matched by display name. An unknown name fails checkNotNull with an
    // IllegalStateException, which handle maps to ERROR_INVALID.
    private fun parsePreference(json: JSONObject): Preference {
        val name = checkNotNull(PreferenceName.fromDisplayName(json.requiredString("name"))) { "invalid preference name" }
        return Preference(
            id = json.requiredString("id"),
            name = name,
            targetTempC = json.getDouble("targetTempC").toFloat(),
        )
    }

    // With allowMissingId, a missing, null or blank id becomes "". Each day string must equal a
    // DayOfWeek value or first throws. preferenceId and targetTempC are optional.
    private fun parseSchedule(json: JSONObject, allowMissingId: Boolean = false) =
        Schedule(
            id = if (allowMissingId) jsonStringOrNull(json, "id").orEmpty() else json.requiredString("id"),
            days = json.getJSONArray("days").toStringList().map {
                DayOfWeek.values().first { day -> day.value == it }
            },
            start = json.requiredString("start"),
            end = json.requiredString("end"),
            preferenceId = jsonStringOrNull(json, "preferenceId"),
            targetTempC = jsonNumberOrNull(json, "targetTempC")?.toFloat(),
        )

    // outlet is null both when the key is absent and when it is JSON null.
    fun parseExecutionDevice(json: JSONObject) =
        ExecutionDevice(
            deviceId = json.requiredString("deviceId"),
            outlet = if (json.has("outlet") && !json.isNull("outlet")) json.getInt("outlet") else null,
        )

    // Treats absent, JSON null and blank strings alike, returning null for all three.
    private fun jsonStringOrNull(json: JSONObject, key: String) =
        if (json.has(key) && !json.isNull(key)) json.getString(key).takeIf(String::isNotBlank) else null

    // NaN and infinite values come back as null, like absent or null keys.
    private fun jsonNumberOrNull(json: JSONObject, key: String) =
        if (json.has(key) && !json.isNull(key)) json.getDouble(key).takeIf(Double::isFinite) else null

    private fun JSONArray.toStringList() =
        (0 until length()).map { index -> getString(index) }

    // The outcome of one create attempt per sequence. error is the code returned on repeats, and
    // result is null for a failed attempt. delivered is volatile because it is also written while
    // the entry sits in a concurrent map.
    private data class CachedCreate(
        val action: String,
        val payloadFingerprint: String,
        val error: Int,
        val result: Map<String, Any?>?,
        @Volatile var delivered: Boolean = false,
    )

    // Throws if any element is not a JSON object, which rejects the whole request.
    fun JSONArray.objects() =
        (0 until length()).map { index -> getJSONObject(index) }

    /**
     * Renders JSON as a string with object keys in sorted order.
     */
    private fun canonicalJson(value: Any?): String =
        when (value) {
            is JSONObject -> value.keys().asSequence()
                .sorted()
                .joinToString(prefix = "{", postfix = "}", separator = ", ") { key ->
                    "${JSONObject.quote(key)}:${canonicalJson(value.get(key))}"
                }

            is JSONArray -> (0 until value.length()).joinToString(
                prefix = "[",
                postfix = "]",
                separator = ", ",
            ) { index -> canonicalJson(value.get(index)) }

            is String -> JSONObject.quote(value)
            // Object keys are sorted but array order is kept, so [1,2] and [2,1] give different
            // fingerprints.
            JSONObject.NULL, null -> "null"
            else -> value.toString()
        }

    // A missing key reads as "" and, like a blank value, fails the check with an
    // IllegalStateException.
    fun JSONObject.requiredString(key: String): String =
        optString(key).also { check(it.isNotBlank()) { "missing $key" } }

    // Substitutes Gson's JsonNull for a Kotlin null.
    private fun nullable(value: Any?): Any = value ?: JsonNull.INSTANCE

    // Uses the injected sink when one was given, otherwise the WebSocket service, and always adds
    // NO_SAVE_DB set to true.
    private suspend fun report(params: Map<String, Any?>) {
        val sink = reportSink ?: ::reportToWebSocket
        sink(params + ("NO_SAVE_DB" to true))
    }

    // Drops the report unless the lease of this generation is still active and unexpired. Reports
    // without a thermostatResult carry the lease's sequence as thermostatListenSequence; a
    // thermostatResult already has its own requestSequence.
    suspend fun reportForLease(expectedGeneration: Long, params: Map<String, Any?>) {
        val activeLease = mutex.withLock {
            this.lease?.takeIf {
                it.generation == expectedGeneration && monotonicTimeMs() < it.expiresAtElapsedMs
            }
        } ?: return
        val map = if (!params.containsKey("thermostatResult")) {
            params + ("thermostatListenSequence" to activeLease.requestSequence)
        } else {
            params
        }
        report(map)
    }

    // Skips with a warning when the service is missing or not connected; nothing is queued or
    // retried. Otherwise it sends an Update message for this device.
    suspend fun reportToWebSocket(params: Map<String, Any?>) {
        val webSocketService = ServiceManager.webSocketService
        if (webSocketService == null) {
            Logger.w(
                TAG,
                "WebSocket \u670d\u52a1\u4e0d\u53ef\u7528\uff0c\u8df3\u8fc7 App \u6e29\u63a7\u6570\u636e\u4e0a\u62a5",
            )
            return
        }
        if (!webSocketService.isConnected()) {
            Logger.w(
                TAG,
                "WebSocket \u5c1a\u672a\u8fde\u63a5\uff0c\u8df3\u8fc7 App \u6e29\u63a7\u6570\u636e\u4e0a\u62a5",
            )
            return
        }
        val map = LinkedHashMap<String, Any?>(params)
        map["NO_SAVE_DB"] = true
        webSocketService.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            map,
        )
    }

	// All state for one listen: its request, the sequence that opened it, its generation, its
	// expiry and baseline snapshot, the last reported status caches, and the jobs that
	// endLeaseLocked cancels. Its fields are changed under mutex.
	internal data class ListenLease(val request: ListenRequest, val requestSequence: String, val generation: Long, var expiresAtElapsedMs: Long, var configSnapshot: List<ThermostatSystemSnapshot>, val lastSystemStatus: MutableMap<String, Any?> = mutableMapOf(), val lastRoomStatuses: MutableMap<String, Map<String, Any?>> = mutableMapOf(), val collectorJobs: MutableList<Job> = mutableListOf(), var configJob: Job? = null, var expiryJob: Job? = null)

	// Data-class equality is what listen and cancelListen compare. The unused ids stay null: both
	// are null for SYSTEMS, and roomId is null for SYSTEM.
	internal data class ListenTarget(val scope: ListenScope, val systemId: String? = null, val roomId: String? = null)

	// refreshSnapshot only forces a new lease and is always stored as false.
	internal data class ListenRequest(val target: ListenTarget, val resources: Set<ListenResource>, val refreshSnapshot: Boolean = false)

	// wireValue is the exact string the App sends in resources; any other string fails parsing.
	internal enum class ListenResource(val wireValue: String) {
		STATUS("status"),
		CONFIG("config"),
		PREFERENCES("preferences"),
		SCHEDULES("schedules"),
	}

	// wireValue is matched exactly against the payload's scope field.
	internal enum class ListenScope(val wireValue: String) {
		SYSTEMS("systems"),
		SYSTEM("system"),
		ROOM("room"),
	}

	// One diff entry. objectType is system, room, preference or schedule, and change is add,
	// delete, update or replace. objectId holds a preference or schedule id.
	internal data class ConfigChange(val objectType: String, val change: String, val systemId: String, val roomId: String? = null, val objectId: String? = null, val runtimeCollectorsAffected: Boolean = objectType == "system" || objectType == "room")

    companion object {
        private const val TAG = "ThermostatAppProtocol"
        /**
         * Each lease and each renewal lasts 60,000 ms from the monotonic clock.
         */
        private const val LEASE_MS = 60_000L
        /**
         * handle never dispatches this name; only listen uses it, and it is reported as
         * listenThermostatChanges.
         */
        private const val ACTION_LISTEN_CHANGES = "__listenThermostatChanges"
        private const val ERROR_OK = 0
        private const val ERROR_INVALID = 400

        /**
         * Passed as the change source on every service call made from here.
         */
        internal val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }
}
