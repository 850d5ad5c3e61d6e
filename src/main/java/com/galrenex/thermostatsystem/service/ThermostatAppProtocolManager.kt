package com.galrenex.thermostatsystem.service

import android.os.SystemClock
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

// This file is an excerpt: part 1 of 11 of ThermostatAppProtocolManager. It holds the
// constants, the shared state and the constructor, plus the public query entry point.
// Members used here but declared in other parts:
//   private suspend fun createSystem(sequence: String, payload: JSONObject): Int
//   private suspend fun createRoom(sequence: String, payload: JSONObject): Int
//   private suspend fun renewLocked(current: ListenLease)
//   private suspend fun getSnapshot(payload: JSONObject): ThermostatSystemSnapshot
//   private suspend fun getRoomSnapshot(payload: JSONObject): ThermostatRoomWithPreferencesAndSchedules
//   private class CachedCreate
//   class ListenLease
class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val monotonicTimeMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val reportSink: (suspend (Map<String, Any>) -> Unit)? = null,
    private val candidateProvider: (suspend (JSONObject) -> Map<String, Any>)? = null,
) {

    // Guards the shared lease state (generation and lease), so listen, renew and expiry steps
    // never interleave with each other.
    private val mutex = Mutex()
    // Keyed by request sequence, so a repeated create with the same sequence can be answered from
    // the cache instead of creating twice.
    private val createSequenceCache = ConcurrentHashMap<String, CachedCreate>()
    private val dataMapper = ThermostatAppDataMapper(service)
    private val snapshotQuery = ThermostatAppSnapshotQuery(service, dataMapper, candidateProvider)
    // Kept apart from mutex so a slow create never blocks lease handling, and the reverse.
    private val createMutex = Mutex()

    // Only read or changed while holding mutex.
    private var generation: Long = 0L
    private var lease: ListenLease? = null

    // Reads take no lock here; any locking is left to snapshotQuery.
    suspend fun query(
        sequence: String,
        action: String,
        payloadJson: String,
    ): Map<String, Any> {
        return snapshotQuery.query(sequence, action, payloadJson)
    }

    companion object {
        private const val TAG = "ThermostatAppProtocol"
        /**
         * A listen lease lasts 60 000 ms, timed by monotonicTimeMs, so wall-clock changes do not
         * shorten or stretch it.
         */
        private const val LEASE_MS = 60_000L
        private const val ACTION_LISTEN_CHANGES = "__listenThermostatChanges"
        private const val ERROR_OK = 0
        private const val ERROR_INVALID = 400

        internal val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }
}
