package com.galrenex.thermostatsystem.service

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * App 温控协议管理器。
 */
class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val snapshotQuery: ThermostatAppSnapshotQuery
) {

    private val mutex = Mutex()

    private var generation: Long = 0L
    private var lease: ListenLease? = null

    private suspend fun startBoost(payload: JSONObject): Int {
        // Target temperature is optional and passed as null when absent.
        val temperature = jsonNumberOrNull(payload, "targetTempC")?.toFloat()
        val duration = payload.getLong("durationSeconds")
        // Zero or negative durations are rejected with 400 before the service is called; a missing
        // durationSeconds throws instead.
        if (duration <= 0L) return 400
        service.startBoost(requiredString(payload, "systemId"), requiredString(payload, "roomId"), temperature, duration, APP_SOURCE)
        return 0
    }

    private suspend fun cancelBoost(payload: JSONObject): Int {
        service.cancelBoost(requiredString(payload, "systemId"), requiredString(payload, "roomId"), APP_SOURCE)
        return 0
    }

    private suspend fun dispatchQuery(action: String, payload: JSONObject, leaseGeneration: Long? = null) {
        // A lease generation that is no longer current means the listen was replaced or stopped,
        // so the query is dropped before any work.
        if (leaseGeneration != null && !isCurrent(leaseGeneration)) return
        val data = if (action == ACTION_LISTEN) {
            // 监听查询必须绑定 lease generation
            listenChangesSnapshot(requireNotNull(leaseGeneration))
        } else {
            snapshotQuery.queryData(action, payload)
        }
        // The internal listen action is reported under its public name.
        val reportedAction = if (action == ACTION_LISTEN) "listenThermostatChanges" else action
        // Checked again because the snapshot query suspends and the lease may have changed
        // meanwhile.
        if (leaseGeneration != null && !isCurrent(leaseGeneration)) return
        val result = linkedMapOf<String, Any?>("action" to reportedAction, "data" to data)
        if (action == ACTION_LISTEN) {
            // 上报前确认当前 lease 仍属于本 generation，并附上它的 requestSequence。
            val activeSequence = mutex.withLock {
                lease?.takeIf { leaseGeneration != null && it.generation == leaseGeneration }?.requestSequence
            } ?: return
            result["requestSequence"] = activeSequence
        }
        val reportParams = mapOf("thermostatResult" to result)
        if (leaseGeneration == null) {
            report(reportParams)
        } else {
            reportForLease(leaseGeneration, reportParams)
        }
        Logger.d("ThermostatAppProtocol", "App 温控数据已上报：action=$reportedAction")
        // 首包上报完成后再安装实时监听。
        if (leaseGeneration != null && action == ACTION_LISTEN) {
            installLeaseCollectors(leaseGeneration)
        }
    }

    companion object {
        private const val ACTION_LISTEN = "__listenThermostatChanges"

        private val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }
}
