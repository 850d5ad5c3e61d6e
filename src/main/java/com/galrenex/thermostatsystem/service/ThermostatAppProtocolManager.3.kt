package com.galrenex.thermostatsystem.service

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ThermostatAppProtocolManager(
    internal val service: IThermostatSystemService,
    private val scope: CoroutineScope,
    internal val dataMapper: ThermostatAppDataMapper,
) {

    companion object {
        private const val logTag = "ThermostatAppProtocol"

        @JvmField
        internal val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }

    private class CachedCreate(
        val action: String,
        val payloadFingerprint: String,
        val error: Int,
        val result: Map<String, Any?>?,
        var delivered: Boolean = false,
    )

    internal val mutex = Mutex()

    // Results of create requests keyed by request sequence, so repeated requests are answered once.
    private val createSequenceCache = ConcurrentHashMap<String, CachedCreate>()
    private val createMutex = Mutex()
    suspend fun onCloudConnected() {
        Logger.i(logTag, "App 长连接已连接，清理旧请求与状态监听")
        /**
         * The cache is cleared on every connect, so sequences seen before a reconnect are treated
         * as new.
         */
        createSequenceCache.clear()
        mutex.withLock { endLeaseLocked() }
    }

    fun onCloudDisconnected() {
        Logger.i(logTag, "App 长连接已断开，清理状态监听")
        scope.launch { mutex.withLock { endLeaseLocked() } }
        createSequenceCache.clear()
    }

    fun cleanup() {
        createSequenceCache.clear()
        scope.cancel()
    }

    private suspend fun createSystem(sequence: String, payload: JSONObject): Int =
        createOnce(
            sequence = sequence,
            action = "createSystemConfig",
            payload = payload,
        ) { createSystemRequest(payload) }

    private suspend fun createRoom(sequence: String, payload: JSONObject): Int =
        createOnce(
            sequence = sequence,
            action = "createRoomConfig",
            payload = payload,
        ) {
            val systemId = requiredString(payload, "systemId")
            val input = payload.getJSONObject("room")
            // Ids are assigned on creation, so input that already carries them is refused.
            require(!input.has("id") && !input.has("systemId")) { "create room must not contain persistent ids" }
            val roomInput = parseRoomInput(
                systemId = systemId,
                roomId = null,
                json = input,
                includeInitialState = true,
            )
            val entity = service.createRoom(roomInput, APP_SOURCE)
            val room = service.getConfigSnapshot(systemId)
                .flatMap { it.rooms }
                .first { it.room.id == entity.id }
            mapOf("room" to dataMapper.roomConfigWithState(room))
        }

    private suspend fun createOnce(
        sequence: String,
        action: String,
        payload: JSONObject,
        create: suspend () -> Map<String, Any?>,
    ): Int = createMutex.withLock {
        // A blank sequence cannot key the cache, so it is rejected with 400 before any create
        // runs.
        if (sequence.isBlank()) return@withLock 400
        val payloadFingerprint = canonicalJson(payload)
        val cached = createSequenceCache[sequence]
        if (cached != null) {
            // The same sequence reused for a different action or payload is rejected rather than
            // answered with another request's result.
            if (cached.action != action || cached.payloadFingerprint != payloadFingerprint) return@withLock 400
            val cachedResult = cached.result
            // A cached success is reported at most once; later repeats get only the stored error
            // code. A cached failure has no result, so repeats just return 400.
            if (!cached.delivered && cachedResult != null) {
                cached.delivered = true
                scope.launch { report(cachedResult) }
            }
            return@withLock cached.error
        }
        try {
            val data = create()
            val result = mapOf("thermostatResult" to mapOf(
                "action" to action,
                "requestSequence" to sequence,
                "data" to data,
            ))
            val entry = CachedCreate(
                action = action,
                payloadFingerprint = payloadFingerprint,
                error = 0,
                result = result,
            )
            // The entry is marked delivered before the report is launched, so a repeat arriving
            // afterwards does not report again.
            createSequenceCache[sequence] = entry
            createSequenceCache[sequence]?.delivered = true
            scope.launch { report(result) }
            0
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failed create caches 400 and rethrows, so retries with that sequence return 400
            // without running create again.
            createSequenceCache[sequence] = CachedCreate(action, payloadFingerprint, 400, null)
            throw error
        }
    }
}
