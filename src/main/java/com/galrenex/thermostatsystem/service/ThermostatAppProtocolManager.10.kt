package com.galrenex.thermostatsystem.service

import android.os.SystemClock
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.log.Logger
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.JsonNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

class ThermostatAppProtocolManager(
    private val snapshotQuery: ThermostatAppSnapshotQuery,
    mutationExecutor: ThermostatAppMutationExecutor,
    private val mutation: ThermostatAppMutationService = ThermostatAppMutationService(mutationExecutor),
    private val reportSink: (suspend (Map<String, Any?>) -> Unit)? = null,
    private val monotonicTimeMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private val mutex = Mutex()
    private var lease: ListenLease? = null

    /**
     * Stores a room status in the lease's cache and returns whether it changed.
     *
     * No App report is sent from here.
     */
    suspend fun updateRoomCache(current: ListenLease, value: Map<String, Any?>): Boolean {
        mutex.withLock {
            // A stale lease must not write its cache. Once a newer listen replaces the lease, the
            // old generation no longer matches and the call returns false without storing
            // anything.
            if (lease?.generation != current.generation) {
                return false
            }
            // A status without a roomId cannot be keyed, so it is dropped and reported as
            // unchanged.
            val roomId = value["roomId"]?.toString() ?: return false

            // Map equality compares entries, so a status that repeats the cached value for the
            // same roomId reports no change.
            val changed = current.lastRoomStatuses[roomId] != value
            if (changed) current.lastRoomStatuses[roomId] = value
            return changed
        }
    }

    private suspend fun getSnapshot(payload: JSONObject): ThermostatSystemSnapshot =
        snapshotQuery.getSnapshot(payload)

    private suspend fun getRoomSnapshot(payload: JSONObject): ThermostatRoomWithPreferencesAndSchedules =
        snapshotQuery.getRoomSnapshot(payload)

    fun parseRoomInput(
        systemId: String,
        roomId: String,
        json: JSONObject,
        includeInitialState: Boolean = false,
    ): ThermostatRoomInput =
        ThermostatRoomInput(
            roomId = roomId,
            systemId = systemId,
            name = requiredString(json, "name"),
            type = ThermostatRoomType.valueOf(requiredString(json, "type")),
            temperatureSourceDeviceId = requiredString(json, "temperatureSourceDeviceId"),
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

    private fun parsePreference(json: JSONObject): Preference {
        // Preference names are matched by display name, and an unknown name fails with
        // IllegalStateException.
        val name = checkNotNull(PreferenceName.fromDisplayName(requiredString(json, "name"))) { "invalid preference name" }
        return Preference(
            id = requiredString(json, "id"),
            name = name,
            targetTempC = json.getDouble("targetTempC").toFloat(),
        )
    }

    private fun parseSchedule(json: JSONObject, allowMissingId: Boolean = false) =
        Schedule(
            id = if (allowMissingId) jsonStringOrNull(json, "id").orEmpty() else requiredString(json, "id"),
            days = json.getJSONArray("days").toStringList().map {
                // Each day string must equal some DayOfWeek value. Otherwise first throws
                // NoSuchElementException.
                DayOfWeek.values().first { day -> day.value == it }
            },
            start = requiredString(json, "start"),
            end = requiredString(json, "end"),
            preferenceId = jsonStringOrNull(json, "preferenceId"),
            targetTempC = jsonNumberOrNull(json, "targetTempC")?.toFloat(),
        )

    fun parseExecutionDevice(json: JSONObject) =
        ExecutionDevice(
            deviceId = requiredString(json, "deviceId"),
            outlet = if (json.has("outlet") && !json.isNull("outlet")) json.getInt("outlet") else null,
        )

    private fun jsonStringOrNull(json: JSONObject, key: String) =
        if (json.has(key) && !json.isNull(key)) json.getString(key).takeIf(String::isNotBlank) else null

    private fun jsonNumberOrNull(json: JSONObject, key: String) =
        if (json.has(key) && !json.isNull(key)) json.getDouble(key).takeIf(Double::isFinite) else null

    private fun JSONArray.toStringList() =
        (0 until length()).map { index -> getString(index) }

    private data class CachedCreate(
        val action: String,
        val payloadFingerprint: String,
        val error: Int,
        val result: Map<String, Any?>?,
        @Volatile var delivered: Boolean = false,
    )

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
            // JSONObject.NULL is matched here so an explicit JSON null renders as null, the same
            // as a Kotlin null, instead of going through toString.
            JSONObject.NULL, null -> "null"
            else -> value.toString()
        }

    fun requiredString(json: JSONObject, key: String): String =
        json.optString(key).also { check(it.isNotBlank()) { "missing $key" } }

    private fun nullable(value: Any?): Any = value ?: JsonNull.INSTANCE

    private suspend fun report(params: Map<String, Any?>) {
        // Without an injected sink, reports go straight to the WebSocket service.
        val sink = reportSink ?: ::reportToWebSocket
        sink(params + ("NO_SAVE_DB" to true))
    }

    suspend fun reportForLease(expectedGeneration: Long, params: Map<String, Any?>) {
        val activeLease = mutex.withLock {
            // Reports go out only while the active lease still has the caller's generation and has
            // not expired. The expiry is checked against the monotonic clock so that wall-clock
            // changes cannot extend or cut short a lease.
            this.lease?.takeIf {
                it.generation == expectedGeneration && monotonicTimeMs() < it.expiresAtElapsedMs
            }
        } ?: return
        // Result messages are sent as given. Every other report is tagged with the sequence of the
        // listen request that opened the lease.
        val map = if (!params.containsKey("thermostatResult")) {
            params + ("thermostatListenSequence" to activeLease.requestSequence)
        } else {
            params
        }
        report(map)
    }

    suspend fun reportToWebSocket(params: Map<String, Any?>) {
        val webSocketService = ServiceManager.webSocketService
        // A missing or disconnected WebSocket drops the report after a warning. Nothing is queued
        // or retried here.
        if (webSocketService == null) {
            Logger.w(
                "ThermostatAppProtocol",
                "WebSocket \u670d\u52a1\u4e0d\u53ef\u7528\uff0c\u8df3\u8fc7 App \u6e29\u63a7\u6570\u636e\u4e0a\u62a5",
            )
            return
        }
        if (!webSocketService.isConnected()) {
            Logger.w(
                "ThermostatAppProtocol",
                "WebSocket \u5c1a\u672a\u8fde\u63a5\uff0c\u8df3\u8fc7 App \u6e29\u63a7\u6570\u636e\u4e0a\u62a5",
            )
            return
        }
        // The params are copied so the caller's map is never mutated when the flag is added.
        val map = LinkedHashMap<String, Any?>(params)
        map["NO_SAVE_DB"] = true
        webSocketService.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            map,
        )
    }

    companion object
}
