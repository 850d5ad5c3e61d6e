/*
 * Parses the JSON payloads of incoming MQTT messages with Gson and republishes them as typed
 * events on shared flows that other code collects. Each suspend handler parses the payload, drops
 * it quietly when a required field is missing, logs it, and emits the result; any exception is
 * logged and swallowed, so a bad payload never reaches the caller. The flows use default settings,
 * with no replay and no buffer. Emit therefore suspends until every current collector has taken
 * the value, and values emitted while nobody collects are lost. Two topic helpers read ids from
 * fixed slash-separated positions.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.log.Logger
import com.galrenex.common.model.BoostConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 处理 ThermostatSystem 实体订阅的 MQTT 消息并发送到 Flow
 *
 * 负责解析接收到的 MQTT 消息并通过相应的 Flow 发送到处理协程
 */
object ThermostatSystemMqttMessageHandler {

    val TAG = "ThermostatSystemMqttMessageHandler"
    private val gson = Gson()

    // 配置结果 Flow
    private val _configResultFlow = MutableSharedFlow<ConfigResult>()
    /**
     * Global, system and room results share this one stream, and collectors tell them apart by
     * which of systemId and roomId are null.
     */
    internal val configResultFlow: SharedFlow<ConfigResult> = _configResultFlow.asSharedFlow()

    // 房间 Action Flow
    private val _roomActionFlow = MutableSharedFlow<RoomAction>()
    internal val roomActionFlow: SharedFlow<RoomAction> = _roomActionFlow.asSharedFlow()

    // 系统 Action Flow
    private val _systemActionFlow = MutableSharedFlow<SystemAction>()
    internal val systemActionFlow: SharedFlow<SystemAction> = _systemActionFlow.asSharedFlow()

    private val _roomConfigUpdateFlow = MutableSharedFlow<RoomConfigUpdate>()
    internal val roomConfigUpdateFlow: SharedFlow<RoomConfigUpdate> = _roomConfigUpdateFlow.asSharedFlow()

    // 插件上线事件流
    private val _pluginOnlineFlow = MutableSharedFlow<Unit>()
    /**
     * Unlike the other flows this one is public, and it carries only the fact that the plugin came
     * online.
     */
    val pluginOnlineFlow: SharedFlow<Unit> = _pluginOnlineFlow.asSharedFlow()

    /**
     * 处理插件上下线消息
     */
    suspend fun handleAvailability(payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            // Any state other than exactly "online", including a missing field, takes the offline
            // branch and emits nothing.
            val state = json.get("state")?.asString

            if (state == "online") {
                Logger.i(TAG, "温控插件上线")
                _pluginOnlineFlow.emit(Unit)
            } else {
                Logger.i(TAG, "温控插件离线")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing availability: ${e.message}")
        }
    }

    /**
     * 处理全局配置结果消息
     */
    suspend fun handleGlobalConfigResult(payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            // A result without traceId returns with no log and no emit. Apart from traceId the
            // payload is only logged, and the fourth argument is true for every result.
            val traceId = json.get("traceId")?.asString ?: return

            Logger.d(TAG, "Global config result received: $traceId， payload: $payload")
            _configResultFlow.emit(ConfigResult(
                systemId = null,
                roomId = null,
                traceId = traceId,
                true
            ))
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing global config result: ${e.message}")
        }
    }

    /**
     * 处理系统级配置结果消息
     */
    suspend fun handleSystemConfigResult(systemId: String, payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            val traceId = json.get("traceId")?.asString ?: return

            Logger.d(TAG, "System config result received: systemId=$systemId, traceId=$traceId, payload: $payload")
            // Here roomId stays null, which marks the result as system level; systemId comes from
            // the caller.
            _configResultFlow.emit(ConfigResult(
                systemId = systemId,
                roomId = null,
                traceId = traceId,
                true
            ))
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing system config result: ${e.message}")
        }
    }

    /**
     * 处理房间级配置结果消息
     */
    suspend fun handleRoomConfigResult(systemId: String, roomId: String, payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            val traceId = json.get("traceId")?.asString ?: return

            Logger.d(TAG, "Room config result received: systemId=$systemId, roomId=$roomId, traceId=$traceId, payload: $payload")
            // Both ids come from the caller, usually from extractSystemAndRoomId on the topic, so
            // only traceId is read from the payload.
            _configResultFlow.emit(ConfigResult(
                systemId = systemId,
                roomId = roomId,
                traceId = traceId,
                true
            ))
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing room config result: ${e.message}")
        }
    }

    /**
     * 处理房间级 Action 消息
     */
    suspend fun handleRoomAction(systemId: String, roomId: String, payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            val traceId = json.get("traceId")?.asString ?: return
            // An action needs both traceId and command, and lacking either it is dropped.
            val command = json.get("command")?.asString ?: return
            // A missing timestamp falls back to the local receive time, but a non-numeric one
            // throws and the catch drops the whole action.
            val timestamp = json.get("timestamp")?.asLong ?: System.currentTimeMillis()

            val roomAction = RoomAction(systemId, roomId, traceId, command, timestamp)
            Logger.d(TAG, "Room action received: $roomAction")
            _roomActionFlow.emit(roomAction)
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing room action: ${e.message}")
        }
    }

    /**
     * 处理系统级 Action 消息
     */
    suspend fun handleSystemAction(systemId: String, payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            val traceId = json.get("traceId")?.asString ?: return
            val command = json.get("command")?.asString ?: return
            // This follows the same rules as handleRoomAction: traceId and command are required,
            // and a missing timestamp falls back to receive time.
            val timestamp = json.get("timestamp")?.asLong ?: System.currentTimeMillis()

            val systemAction = SystemAction(systemId, traceId, command, timestamp)
            Logger.d(TAG, "System action received: $systemAction")
            _systemActionFlow.emit(systemAction)
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing system action: ${e.message}")
        }
    }

    /**
     * 处理房间级 Config 更新消息
     */
    suspend fun handleRoomConfigUpdate(systemId: String, roomId: String, payload: String) {
        try {
            val json = gson.fromJson(payload, JsonObject::class.java)
            val traceId = json.get("traceId")?.asString ?: return

            // Both fields are optional and stay null when absent, but an explicit JSON null here
            // reaches asFloat, throws, and the catch drops the whole update.
            val targetTempC = json.get("targetTempC")?.asFloat
            val mode = json.get("mode")?.asString

            // This is a var because the let block below assigns it, and it stays null when the
            // payload has no boost key.
            var boostConfig: BoostConfig? = null
            // For example, {"boost":{"cancel":true}} yields BoostConfig(null, 0, true), because a
            // missing endAtMs becomes 0 and a missing cancel becomes false. A boost value that is
            // not an object throws in asJsonObject.
            json.get("boost")?.asJsonObject?.let { boostJson ->
                val boostTargetTempC = boostJson.get("targetTempC")?.let { element ->
                    if (element.isJsonNull) null else element.asFloat
                }
                val boostEndAtMs = boostJson.get("endAtMs")?.asLong ?: 0L
                val boostCancel = boostJson.get("cancel")?.asBoolean ?: false
                boostConfig = BoostConfig(
                    targetTempC = boostTargetTempC,
                    endAtMs = boostEndAtMs,
                    cancel = boostCancel
                )
            }

            val timestamp = json.get("timestamp")?.asLong ?: System.currentTimeMillis()

            val roomConfigUpdate = RoomConfigUpdate(
                systemId = systemId,
                roomId = roomId,
                traceId = traceId,
                targetTempC = targetTempC,
                mode = mode,
                boost = boostConfig,
                timestamp = timestamp
            )
            Logger.d(TAG, "Room config update received: $roomConfigUpdate")
            _roomConfigUpdateFlow.emit(roomConfigUpdate)
        } catch (e: Exception) {
            Logger.e(TAG, "Error parsing room config update: ${e.message}")
        }
    }

    /**
     * 从 Topic 提取 systemId（第 2 段）
     */
    fun extractSystemId(topic: String): String {
        // For example, "t/sys1/rooms/r2" gives "sys1". A topic with fewer than two segments throws
        // IndexOutOfBoundsException, which this method does not catch, and a leading slash shifts
        // every index by one.
        val parts = topic.split("/")
        return parts[1]
    }

    /**
     * 从 Topic 提取 systemId（第 2 段）和 roomId（第 4 段）
     */
    fun extractSystemAndRoomId(topic: String): Pair<String, String> {
        val parts = topic.split("/")
        // For example, "t/sys1/rooms/r2/config" gives ("sys1", "r2"); the topic needs at least
        // four segments.
        return Pair(parts[1], parts[3])
    }
}
