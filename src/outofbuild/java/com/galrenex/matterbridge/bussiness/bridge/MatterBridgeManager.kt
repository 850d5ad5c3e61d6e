/*
 * Coordinates the in-process Matter bridge. initialize starts the local MQTT client, builds and
 * starts a MatterApp off the caller's thread, and registers a connect listener. On every
 * connection of the WebSocket proxy service, that listener reports bridge support and the UIID
 * list that can be converted. Commissioning runs both ways: handleCommission publishes a request
 * over MQTT, and onCommissioningStatusUpdated records the reported state in a StateFlow and an end
 * timestamp and sends pair reports through the proxy service. getCommissionInfo derives the
 * remaining countdown from that timestamp, and destroy tears everything down and clears the init
 * flag so initialize can run again.
 */
package com.galrenex.matterbridge.bussiness.bridge

import android.content.Context
import android.os.RemoteException
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.model.IConnectStatusListener
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.ProcessUtils
import com.galrenex.matterbridge.constants.MqttClientInfo
import com.galrenex.matterbridge.converters.UIIDConverterConfig
import com.galrenex.matterbridge.distributeMessage
import com.galrenex.matterbridge.model.ICommissioningUpdatedListener
import com.galrenex.matterbridge.service.MatterApp
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import com.brimevel.virtual.device.app.DeviceApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

object MatterBridgeManager {
    private const val TAG = "MatterBridgeManager"
    /**
     * Guards initialize against a second run; only destroy resets it.
     */
    private var initialized = false
    private val _commissioning = MutableStateFlow(false)
    /**
     * Wall-clock millisecond time when the current commissioning window ends; null whenever
     * commissioning is off, which getCommissionInfo reports as a countdown of -1.
     */
    private var _commissioningEndTimeStamp: Long? = null
    private var _commissioningUpdatedListener: ICommissioningUpdatedListener? = null
    /**
     * Read-only view of the commissioning flag; only onCommissioningStatusUpdated writes the
     * backing flow.
     */
    val commissioningStateFlow = _commissioning.asStateFlow()

    private var mMatterApp: MatterApp? = null
    private val gson = Gson()

    /**
     * Connects to a broker on the loopback address, subscribes to the topic of every
     * MqttClientInfo.Topic entry and passes distributeMessage as its final argument;
     * handleCommission publishes through this same client.
     */
    val mqttManager = MqttManager(
        brokerUrl = "tcp://127.0.0.1:1884",
        clientId = "matter-bridged",
        username = "<MQTT_USERNAME>",
        password = "<MQTT_PASSWORD>",
        subscribeTopics = MqttClientInfo.Topic.entries.map { it.topic },
        ::distributeMessage
    )

    @Throws(RemoteException::class)
    suspend fun initialize(context: Context) {
        // A repeat call only logs and returns, so MQTT and the MatterApp are started at most once
        // per initialize/destroy cycle.
        if (initialized) {
            Logger.e(TAG, "Matter Bridge 管理类已经初始化过，无需重复初始化")
            return
        }
        initialized = true
        Log.d(TAG,"Matter Bridge 管理类当前进程名称 ${ProcessUtils.getCurrentProcessName(context)}")
        launchMqtt()

        // 在后台线程创建并启动 MatterApp
        withContext(Dispatchers.Default) {
            MatterApp(DeviceApp()).apply {
                // Stored before start so that destroy can reach the instance even if start throws.
                mMatterApp = this
                start(context)
            }
        }

        val webSocketProxyService = ServiceHub.getInstance(MatterBridgeService.applicationContext).getWebSocketProxyService()
        if (webSocketProxyService == null) {
            Logger.e(TAG, "初始化 MatterBridgeManager 时，webSocketProxyService 为 null")
        }
        // When the proxy service is missing, the error above is logged and no listener is
        // registered, so the support reports are never sent in this cycle.
        webSocketProxyService?.registerConnectStatusListener(object : IConnectStatusListener.Stub() {
            // Runs on every connection; both reports launch their own IO coroutines, so this
            // callback returns at once.
            override fun onConnected() {
                Logger.i(TAG, "存在长连接，上报设备支持 Matter Bridge")
                reportSupportMatterBridge()
                Logger.i(TAG, "存在长连接，上报 SupportUIIDToMatter")
                reportSupportUIIDToMatter()
            }

            override fun onDisconnected() {
            }

        })
    }

    suspend fun launchMqtt() {
        mqttManager.launchMqtt()
    }

    fun getCommissionInfo(): CommissionInfo {
        val commissioning = _commissioning.value
        // With an end time 30,500 ms ahead this gives 30,500 / 1000 = 30 seconds; once the time
        // has passed, max clamps it to 0, and with no end time the result is -1.
        val countdown = _commissioningEndTimeStamp?.let {
            max(0L, it - System.currentTimeMillis()) / 1000
        }?.toInt() ?: -1  // 默认为-1（无倒计时）
        return CommissionInfo(commissioning, countdown)
    }

    /**
     * 配对状态变化回调
     *
     * @param data 配对状态信息
     */
    fun onCommissioningStatusUpdated(data: CommissionInfo) {
        try {
            // This IO scope carries the timestamp report, while reportMatterPair opens its own
            // scope, so neither report blocks the caller or is awaited.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            scope.launch {
                reportMatterPair(data)
            }
            _commissioning.value = data.commissioning
            if (_commissioning.value) {
                // An active update must carry a countdown: a null one makes !! throw into the
                // catch below after the flag is already true, leaving the end time and listener
                // untouched.
                val countdown = data.countdown!!
                // The countdown is in seconds, e.g. 60 gives an end time 60,000 ms from now.
                _commissioningEndTimeStamp = System.currentTimeMillis() + countdown * 1000
                _commissioningUpdatedListener?.onCommissioningStart(countdown)
                scope.launch {
                    reportMatterPairTs()
                }
            } else {
                _commissioningEndTimeStamp = null
                _commissioningUpdatedListener?.onCommissioningStop()
            }
        } catch (e: Exception) {
            Logger.e(TAG, "配对状态变化数据解析异常 $e")
        }
    }

    suspend fun handleCommission(commission: Boolean, countdown: Int? = null): Boolean {
        val message = mapOf(
            "commission" to commission,
            "countdown" to if (commission) (countdown ?: 900) else 0
        )
        val messageJson = gson.toJson(message)
        // True only when publish returns a result whose error is 0; a null result counts as
        // failure.
        return mqttManager.publish(
            "matter-bridge/system/commission",
            messageJson
        )?.error == 0
    }

    /**
     * Reports the current time as the moment pairing began; unlike the other reports it suspends
     * for the outcome and returns false when the service is missing or anything throws.
     */
    suspend fun reportMatterPairTs(): Boolean {
        return try {
            val webSocketProxyService =
                ServiceHub.getInstance(MatterBridgeService.applicationContext)
                    .getWebSocketProxyService()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")
            val deviceId = StaticDataManager.getDeviceID()
            val payload = mapOf(
                "matterPairTs" to System.currentTimeMillis()
            )
            // coroutineScope waits for any children launched in it before returning the helper's
            // Boolean, so the caller sees the final outcome.
            return coroutineScope {
                CoroutineScopeUtils.launchWithAwaitResult(this) {
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(payload),
                        it
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "上报 Matter Bridge 进入配对时间戳失败：$e")
            false
        }
    }

    /**
     * Fire-and-forget: a missing service, a false result or any exception is only logged, with no
     * retry.
     */
    private fun reportSupportMatterBridge() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val webSocketProxyService =
                    ServiceHub.getInstance(MatterBridgeService.applicationContext)
                        .getWebSocketProxyService()
                        ?: throw IllegalStateException("webSocketProxyService 为 null")
                val deviceId = StaticDataManager.getDeviceID()
                val payload = mapOf(
                    "isSupportMatterBridge" to true
                )
                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) {
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(payload),
                        it
                    )
                }
                if (!isSuccess) {
                    throw IllegalStateException("isSuccess 为 false")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "上报支持 Matter Bridge 失败：$e")
            }
        }
    }

    private fun reportMatterPair(data: CommissionInfo) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val webSocketProxyService =
                    ServiceHub.getInstance(MatterBridgeService.applicationContext)
                        .getWebSocketProxyService()
                        ?: throw IllegalStateException("webSocketProxyService 为 null")
                val deviceId = StaticDataManager.getDeviceID()
                // E.g. commissioning with countdown 120 sends
                // {"matterPair":{"state":"on","duration":120}}; otherwise the state is off and the
                // duration 0.
                val payload = mapOf(
                    "matterPair" to mapOf(
                        "state" to if (data.commissioning) "on" else "off",
                        "duration" to if (data.commissioning) data.countdown else 0
                    )
                )
                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) {
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(payload),
                        it
                    )
                }
                if (!isSuccess) {
                    throw IllegalStateException("isSuccess 为 false")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "上报 Matter Bridge 配对状态失败：$e")
            }
        }
    }

    private fun reportSupportUIIDToMatter() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val webSocketProxyService =
                    ServiceHub.getInstance(MatterBridgeService.applicationContext)
                        .getWebSocketProxyService()
                        ?: throw IllegalStateException("webSocketProxyService 为 null")
                val deviceId = StaticDataManager.getDeviceID()
                val payload = mapOf(
                    "supportUIIDToMatter" to UIIDConverterConfig.converterMap.keys.map { it.toString() }
                )
                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) {
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        Gson().toJson(payload),
                        it
                    )
                }
                if (!isSuccess) {
                    throw IllegalStateException("isSuccess 为 false")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "上报支持同步到 Matter 的设备 uiid 列表失败：$e")
            }
        }
    }




    /**
     * 销毁 Matter Bridge 管理类
     */
    fun destroy() {
        Logger.i(TAG, "销毁 Matter Bridge 管理类")
        // MQTT is shut down first; if that throws, the MatterApp is not destroyed and initialized
        // stays true, and the exception is only logged.
        try {
            mqttManager.destroy()
            Logger.i(TAG, "清除 Matter Bridge mqtt 连接")
            // 销毁 Matter App
            mMatterApp?.destroy()
            Logger.i(TAG, "销毁 Matter App")
            // Cleared only after both teardowns succeed, allowing a later initialize to start
            // over.
            initialized = false
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 MatterBridgeManager 失败 ${e.message}")
        }
    }

}
