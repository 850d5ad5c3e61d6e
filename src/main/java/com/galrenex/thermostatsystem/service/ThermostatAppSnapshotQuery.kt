/*
 * Answers the app's read-only thermostat queries. query parses the payload JSON, and queryData
 * first calls validate, which fetches the system or room snapshot only to make missing ids fail
 * early. It then dispatches on the action name and builds the reply data with the mapper. Room
 * actions therefore read the service's config snapshot twice, once in validate and once in the
 * handler.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import java.util.concurrent.CancellationException
import org.json.JSONObject

/** 只读快照查询器：组装 App data。 */
class ThermostatAppSnapshotQuery(
    private val service: IThermostatSystemService,
    private val mapper: ThermostatAppDataMapper,
    private val candidateProvider: (suspend (JSONObject) -> Map<String, Any?>?)?,
) {

    suspend fun query(sequence: String, action: String, payloadJson: String): Map<String, Any?>? {
        // A payload that is not valid JSON returns null before the try block, so nothing is logged
        // for it.
        val payload = runCatching { JSONObject(payloadJson) }.getOrNull() ?: return null
        return try {
            Logger.d(TAG, "开始处理 App 温控快照查询：action=$action")
            val data = queryData(action, payload)
            // 候选项查询的响应额外带回原始请求序号
            val result = mapOf(
                "action" to action,
                "data" to data,
            ).let { if (action == "getThermostatCandidates") it + ("requestSequence" to sequence) else it }
            Logger.d(TAG, "App 温控快照查询完成：action=$action")
            result
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than swallowed by the generic catch below, so the
            // calling coroutine still stops.
            throw error
        } catch (error: Exception) {
            // Any other failure, such as a missing id, an unknown action or an absent candidate
            // provider, is logged and turned into a null reply.
            Logger.w(TAG, "App 温控快照查询失败：action=$action，原因=${error.message}")
            null
        }
    }

    /**
     * Every branch returns a map under a single key, except the candidates branch, which returns
     * the provider's map. That branch throws when the provider is absent or returns null.
     */
    suspend fun queryData(action: String, payload: JSONObject): Map<String, Any?> {
        // 先校验 systemId/roomId 是否存在
        validate(action, payload)
        return when (action) {
            "getThermostatCandidates" -> candidateProvider?.invoke(payload)
            ?: error("candidate provider unavailable")
            "getSystemsConfig" -> mapOf("systems" to service.getConfigSnapshot().map { mapper.systemConfig(it.system) })
            "getSystemConfig" -> getSnapshot(payload).let { snapshot ->
                mapOf(
                    "system" to mapper.systemConfig(snapshot.system),
                    "rooms" to snapshot.rooms.map { mapper.roomConfigWithCapabilities(it) },
                )
            }
            "getRoomConfig" -> mapOf("room" to mapper.roomConfigWithCapabilities(getRoomSnapshot(payload)))
            "getSystemStatus" -> mapOf("systemStatus" to mapper.systemStatus(requiredString(payload, "systemId")))
            "getRoomsStatus" -> {
                val snapshot = getSnapshot(payload)
                // Room statuses take the system id from the loaded snapshot, not from the payload,
                // although validate has already confirmed that the two match.
                mapOf("roomStatuses" to snapshot.rooms.map { mapper.roomStatus(snapshot.system.id, it.room) })
            }
            "getRoomStatus" -> {
                val systemId = requiredString(payload, "systemId")
                mapOf("roomStatus" to mapper.roomStatus(systemId, getRoomSnapshot(payload).room))
            }
            "getRoomSchedules" -> {
                val room = getRoomSnapshot(payload)
                mapOf("schedules" to room.schedules.map { mapOf("systemId" to room.room.systemId, "roomId" to room.room.id, "schedule" to mapper.scheduleConfig(it)) })
            }
            "getRoomPreferences" -> {
                val room = getRoomSnapshot(payload)
                mapOf("preferences" to room.preferences.map { mapOf("systemId" to room.room.systemId, "roomId" to room.room.id, "preference" to mapper.preferenceConfig(it)) })
            }
            else -> error("unsupported snapshot action: $action")
        }
    }

    suspend fun getSnapshot(payload: JSONObject): ThermostatSystemSnapshot {
        val systemId = requiredString(payload, "systemId")
        // The list from the service is still filtered by id, so a snapshot that does not match
        // yields "system not found".
        return service.getConfigSnapshot(systemId).firstOrNull { it.system.id == systemId } ?: error("system not found")
    }

    suspend fun getRoomSnapshot(payload: JSONObject): ThermostatRoomWithPreferencesAndSchedules {
        // roomId is read inside the search lambda. For a system with no rooms, a missing roomId is
        // reported as "room not found" rather than "missing roomId".
        return getSnapshot(payload).rooms.firstOrNull { it.room.id == requiredString(payload, "roomId") } ?: error("room not found")
    }

    private suspend fun validate(action: String, payload: JSONObject) {
        // getSystemStatus is checked against a loaded snapshot even though its handler only reads
        // the systemId string.
        when (action) {
            "getSystemsConfig",
            "getThermostatCandidates",
            -> Unit
            "getSystemConfig",
            "getRoomsStatus",
            "getSystemStatus",
            -> getSnapshot(payload)
            "getRoomConfig",
            "getRoomStatus",
            "getRoomSchedules",
            "getRoomPreferences",
            -> getRoomSnapshot(payload)
            else -> error("unsupported snapshot action: $action")
        }
    }

    /**
     * An absent or blank value throws "missing <key>", which query catches and turns into null.
     */
    private fun requiredString(json: JSONObject, key: String): String =
        json.optString(key).takeIf(String::isNotBlank) ?: error("missing $key")

    private companion object {
        const val TAG = "ThermostatAppProtocol"
    }
}
