/*
 * Manages the MQTT link for a thermostat system and publishes its configs, states and action
 * receipts as JSON on "cube-thermostat/…" topics. launchMqtt starts the shared MqttManager and
 * registers a connection listener. Each connect event runs connectMqtt, which sets up
 * ThermostatSystemConfigSyncManager once per process. The publish methods build a topic from
 * systemId and roomId, then make or fetch a JSON payload and send it through the same MqttManager.
 * Config and state messages are retained, while action receipts go through publishWithoutResponse
 * and return nothing.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.mqtt.MqttConnectionListener
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.thermostatsystem.model.ThermostatRoomConfig
import com.galrenex.thermostatsystem.model.ThermostatRoomState
import com.galrenex.thermostatsystem.model.ThermostatSystemState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Log tag shared by every Logger.d call in this object.
 */
private const val TAG = "ThermostatSystemMqttConfigManager"

/**
 * Being an object, its MQTT client and firstConnect flag are shared by every caller in the
 * process.
 */
object ThermostatSystemMqttConfigManager {

    /**
     * Created once when the object is first used; it subscribes to the topic of every
     * ThermostatSubTopic entry and receives distributeMessage as its message callback.
     */
    var mqttManager = MqttManager(
        "tcp://127.0.0.1:1884",//替换为实际的MQTT服务器地址
        "galrenex_thermostat_system_mqtt",
        "app_dev_1",
        "YOUR_MQTT_PASSWORD",//TODO 替换为实际的 MQTT 密码
        ThermostatSubTopic.entries.map { it.topic },
        ::distributeMessage
    )

    /**
     * Only cancelled and cleared here, through cleanReconnect; nothing in this object assigns it.
     */
    var mattConnectJob: Job? = null

    /**
     * Stays true once set, so the config sync manager is initialized at most once per process,
     * even across reconnects or repeated launchMqtt calls.
     */
    private var firstConnect = false

    /**
     * 启动 MQTT
     * @param context Android 上下文
     * @param lifecycleScope 协程作用域
     */
    fun launchMqtt(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        // Tears down a live connection before starting again, so a second launchMqtt call does not
        // reuse an open session.
        if (mqttManager.isMqttConnected()) {
            mqttManager.destroy()
        }

        // 启动 MQTT
        lifecycleScope.launch { 
            // Runs in the lifecycle scope, so the launch is cancelled if that lifecycle is
            // destroyed before it finishes.
            mqttManager.launchMqtt()
        }

        // Registered right after the launch coroutine is started; its callbacks decide what
        // happens on each connect and disconnect.
        mqttManager.addConnectionListener(object : MqttConnectionListener {
            override fun onConnected(reconnect: Boolean, serverURI: String) {
                Logger.d(TAG, "MQTT 连接成功: $serverURI (重连: $reconnect)")
                // Runs on the first connect and on every reconnect (reconnect = true), so
                // connectMqtt must cope with repeated calls.
                connectMqtt(context, lifecycleScope)
            }

            override fun onDisconnected(reason: String) {
                Logger.d(TAG, "MQTT 连接断开: $reason")
            }
        })
    }

    /**
     * MQTT 连接完成
     */
    private fun connectMqtt(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        // Cancels any pending reconnect job first, because the link is already up again.
        cleanReconnect()

        // 首次连接时初始化配置同步管理器
        if (!firstConnect) {
            // The flag is set before initialize, so a later connect skips this block even if
            // initialize throws.
            firstConnect = true
            val configSyncManager = ThermostatSystemConfigSyncManager.getInstance(context)
            configSyncManager.initialize()
            Logger.d(TAG, "首次 MQTT 连接，已初始化配置同步管理器")
        }

        // MQTT 连接完成，等待插件上线事件
        Logger.d(TAG, "MQTT 连接完成，等待插件上线事件")
    }

    // ==================== MQTT 发布方法 ====================

    /**
     * 发布全局配置
     * @param timezone 时区，例如 "Asia/Shanghai", "Asia/Mecca"
     * @param traceId 追踪 ID，用于追踪请求
     * @return MqttResponse 发布结果
     */
    suspend fun publishGlobalConfig(timezone: String, traceId: String): MqttResponse? {
        // A retained message on this fixed topic means a client that subscribes later still gets
        // the latest timezone.
        val topic = "cube-thermostat/config"
        val payload = """
            {
                "version": "1.0.0",
                "traceId": "$traceId",
                "timestamp": ${System.currentTimeMillis()},
                "timezone": "$timezone"
            }
        """.trimIndent()
        Logger.d(TAG, "发布全局配置, payload: $payload")
        return mqttManager.publish(topic, payload, retain = true)
    }

    /**
     * 发布系统配置
     * @param systemId 系统唯一标识
     * @param antiFrostTargetTempC 防冻目标温度（摄氏度）
     * @param traceId 追踪 ID，用于追踪请求
     * @return MqttResponse 发布结果
     */
    suspend fun publishSystemConfig(
        systemId: String,
        antiFrostTargetTempC: Float,
        traceId: String
    ): MqttResponse? {
        // For example, systemId "s1" with antiFrostTargetTempC 5.0f gives the topic
        // "cube-thermostat/s1/config" and "targetTempC": 5.0 in the payload.
        val topic = "cube-thermostat/$systemId/config"
        val payload = """
            {
                "version": "1.0.0",
                "traceId": "$traceId",
                "timestamp": ${System.currentTimeMillis()},
                "antiFrost": {
                    "targetTempC": $antiFrostTargetTempC
                }
            }
        """.trimIndent()
        Logger.d(TAG, "发布系统配置, systemId: $systemId, payload: $payload")
        return mqttManager.publish(topic, payload, retain = true)
    }

    /**
     * 发布房间配置
     * @param systemId 系统唯一标识
     * @param roomId 房间唯一标识
     * @param config 房间配置对象
     * @param traceId 追踪 ID，用于追踪请求
     * @return MqttResponse 发布结果
     */
    suspend fun publishRoomConfig(
        systemId: String,
        roomId: String,
        config: ThermostatRoomConfig,
        traceId: String
    ): MqttResponse? {
        val topic = "cube-thermostat/$systemId/room/$roomId/config"
        // The room config serializes itself and embeds traceId, so the payload format is set by
        // ThermostatRoomConfig.toJson.
        val payload = config.toJson(traceId)
        Logger.d(TAG, "发布房间配置, systemId: $systemId, roomId: $roomId, payload: $payload")
        return mqttManager.publish(topic, payload, retain = true)
    }

    /**
     * 删除房间配置
     * 删除房间时，向对应房间的 config topic 发送空消息
     * @param systemId 系统唯一标识
     * @param roomId 房间唯一标识
     * @return MqttResponse 发布结果
     */
    suspend fun deleteRoomConfig(systemId: String, roomId: String): MqttResponse? {
        val topic = "cube-thermostat/$systemId/room/$roomId/config"
        Logger.d(TAG, "删除房间配置, systemId: $systemId, roomId: $roomId")
        // In MQTT, a retained message with an empty payload removes the broker's retained message
        // for this topic, so new subscribers no longer receive the old room config.
        return mqttManager.publish(topic, "", retain = true)
    }

    /**
     * 发布房间状态
     * @param systemId 系统唯一标识
     * @param roomId 房间唯一标识
     * @param state 房间状态对象
     * @param traceId 追踪 ID，用于追踪请求
     * @return MqttResponse 发布结果
     */
    suspend fun publishRoomState(
        systemId: String,
        roomId: String,
        state: ThermostatRoomState,
        traceId: String
    ): MqttResponse? {
        val topic = "cube-thermostat/$systemId/room/$roomId/state"
        val payload = state.toJson(traceId)
        Logger.d(TAG, "发布房间状态, systemId: $systemId, roomId: $roomId, payload: $payload")
        // Retained like the configs, so the last state of each room stays on the broker for new
        // subscribers.
        return mqttManager.publish(topic, payload, retain = true)
    }

    /**
     * 发布系统状态
     * @param systemId 系统唯一标识
     * @param state 系统状态对象
     * @param traceId 追踪 ID，用于追踪请求
     * @return MqttResponse 发布结果
     */
    suspend fun publishSystemState(
        systemId: String,
        state: ThermostatSystemState,
        traceId: String
    ): MqttResponse? {
        val topic = "cube-thermostat/$systemId/state"
        val payload = state.toJson(traceId)
        Logger.d(TAG, "发布系统状态, systemId: $systemId, payload: $payload")
        return mqttManager.publish(topic, payload, retain = true)
    }

    /**
     * 发布控制结果回执（房间层）
     * @param systemId 系统唯一标识
     * @param roomId 房间唯一标识
     * @param traceId: 用于在控制回执中与控制请求关联
     * @param success 控制是否成功
     */
    suspend fun publishRoomActionResult(
        systemId: String,
        roomId: String,
        traceId: String,
        success: Boolean
    ) {
        val topic = "cube-thermostat/$systemId/room/$roomId/action-result"
        // Maps the boolean to the only two strings sent in receipts: true becomes "success", false
        // becomes "failed".
        val result = if (success) "success" else "failed"
        val payload = """
            {
                "version": "1.0.0",
                "traceId": "$traceId",
                "timestamp": ${System.currentTimeMillis()},
                "result": "$result"
            }
        """.trimIndent()
        Logger.d(TAG, "发布控制结果回执(房间), systemId: $systemId, roomId: $roomId, payload: $payload")
        // Only the second part of the pair (the message) is used; the topic is passed separately
        // below.
        val mqttMessage = mqttManager.generateMqttPublishParams(payload, false).second
        mqttManager.publishWithoutResponse(topic, mqttMessage)
    }

    /**
     * 发布控制结果回执（系统层）
     * @param systemId 系统唯一标识
     * @param traceId: 用于在控制回执中与控制请求关联
     * @param success 控制是否成功
     */
    suspend fun publishSystemActionResult(
        systemId: String,
        traceId: String,
        success: Boolean
    ) {
        val topic = "cube-thermostat/$systemId/action-result"
        val result = if (success) "success" else "failed"
        val payload = """
            {
                "version": "1.0.0",
                "traceId": "$traceId",
                "timestamp": ${System.currentTimeMillis()},
                "result": "$result"
            }
        """.trimIndent()
        Logger.d(TAG, "发布控制结果回执（系统）, systemId: $systemId, payload: $payload")
        val mqttMessage = mqttManager.generateMqttPublishParams(payload, false).second
        mqttManager.publishWithoutResponse(topic, mqttMessage)
    }

    // ==================== 生命周期方法 ====================

    /**
     * 清理资源
     */
    fun cleanup() {
        // Same teardown as in launchMqtt; firstConnect is not reset, so a later launch does not
        // initialize the sync manager again.
        if (mqttManager.isMqttConnected()) {
            mqttManager.destroy()
        }
        cleanReconnect()
    }

    /**
     * 清理重连任务
     */
    fun cleanReconnect() {
        // Setting the field to null after cancelling lets the next call treat it as having no job,
        // and makes repeat calls harmless.
        mattConnectJob?.cancel()
        mattConnectJob = null
    }
}
