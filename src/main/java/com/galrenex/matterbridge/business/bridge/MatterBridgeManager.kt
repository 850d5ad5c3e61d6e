/*
 * Keeps the Matter bridge's pairing state and reports it and related device capabilities through
 * the web socket proxy. initialize starts the MQTT client, starts MatterApp and registers a
 * connection listener; each time the long connection comes up, that listener sends every report
 * again. Pairing state arrives in onCommissioningStatusUpdated and is saved in the countdown and
 * start-time fields and the commissioning flow; commissionInfo and the reports read these fields.
 * Each report runs as a fire-and-forget coroutine on the IO dispatcher, so failures are only
 * logged. handleCommission sends pairing requests over MQTT, and destroy tears down the MQTT
 * client and MatterApp and allows initialize to run again.
 */
package com.galrenex.matterbridge.business.bridge

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.model.IConnectStatusListener
import com.galrenex.common.mqtt.MqttManager
import com.galrenex.common.repository.security.SecuritySyncRepository
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.matterbridge.constants.MqttClientInfo
import com.galrenex.matterbridge.converters.UIIDConverterConfig
import com.galrenex.matterbridge.distributeMessage
import com.galrenex.matterbridge.model.CommissioningPayload
import com.galrenex.matterbridge.service.MatterApp
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import com.brimevel.virtual.device.app.DeviceApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object MatterBridgeManager {

    private const val TAG = "MatterBridgeManager"
    /**
     * Default countdown that handleCommission sends when pairing is requested without a countdown.
     */
    private const val COMMISSION_COUNTDOWN = 900

    private val gson = Gson()

    private var mMatterApp: MatterApp? = null

    /**
     * Only onCommissioningStatusUpdated writes this flow; collectors see only the read-only
     * commissioningStateFlow below.
     */
    private val _commissioning = MutableStateFlow(false)
    val commissioningStateFlow: StateFlow<Boolean> = _commissioning.asStateFlow()

    /**
     * Lets onCommissioningStatusUpdated apply only one status update at a time, so the three
     * pairing fields change together.
     */
    private val _commissionMutex = Mutex()
    /**
     * Set by initialize and cleared by destroy, so initialize runs its setup once per destroy
     * cycle.
     */
    private var initialized = false

    /**
     * Both fields are non-null only while pairing is on, and both are cleared together when it
     * ends.
     */
    private var _countdown: Int? = null
    private var _commissioningStartTimeStamp: Long? = null
    /**
     * Builds a new snapshot on each read, so it shows the fields as they are at that moment and
     * does not follow later changes.
     */
    val commissionInfo: CommissionInfo
        get() = CommissionInfo(
            _commissioning.value,
            _countdown,
            _commissioningStartTimeStamp
        )

    /**
     * Returns epoch milliseconds taken when the last "commissioning on" update arrived, or null
     * when pairing is off.
     */
    fun getCommissionStartTimeStamp(): Long? {
        return _commissioningStartTimeStamp
    }

    /**
     * 初始化 mqtt
     */
    suspend fun initialize(context: Context) {
        // The flag is set before the setup steps below run, so a second call made while the first
        // is still suspended also returns here.
        if (initialized) {
            Logger.e(TAG, "Matter Bridge 管理类已经初始化过，无需重复初始化")
            return
        }
        initialized = true

        Logger.d(TAG, "Matter Bridge start MQTT")
        launchMqtt()

        // MatterApp is created and started on the Default dispatcher, so the caller's thread is
        // not blocked while it starts.
        withContext(Dispatchers.Default) {
            mMatterApp = MatterApp(DeviceApp())
            mMatterApp?.start(context)
        }

        val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
        val webSocketProxyService = serviceHub.getWebSocketProxyServiceWithTimeout()
        // A missing proxy is only logged: initialization still ends, but no connection listener is
        // registered, so the reports below are never sent from here.
        if (webSocketProxyService == null) {
            Logger.e(TAG, "初始化 MatterBridgeManager 时，webSocketProxyService 为 null")
        }

        webSocketProxyService?.registerConnectStatusListener(object :
            IConnectStatusListener.Stub() {
            // Re-sends all device states on every connect, so reports that were lost while the
            // connection was down get sent again.
            override fun onConnected() {
                Logger.i(TAG, "存在长连接，上报设备支持 Matter Bridge")
                reportSupportMatterBridge()

                Logger.i(TAG, "存在长连接，上报 SupportUIIDToMatter")
                reportSupportUIIDToMatter()

                Logger.i(TAG, "存在长连接，上报配对状态")
                // Uses a snapshot so the state and countdown reported here come from the same
                // read.
                commissionInfo.apply { reportMatterPair(this.commissioning, this.countdown) }

                Logger.i(TAG, "存在长连接，上报配对开始时间")
                reportMatterPairTs()

                Logger.i(TAG, "存在长连接，上报安防同步 Matter 状态")
                reportSyncDefenseToMatter()

            }

            // Does nothing on disconnect; the next onConnected sends every report again.
            override fun onDisconnected() {

            }
        })
    }

    /**
     * 探测并尝试建立 mqtt 连接
     */
    suspend fun launchMqtt() {
        // Also called by initialize; it can be called again to retry the connection.
        mqttManager.launchMqtt()
    }

    /**
     * Client for the local broker on the loopback interface. It subscribes to the topic of every
     * MqttClientInfo.Topic entry and passes each incoming message to distributeMessage.
     */
    val mqttManager: MqttManager = MqttManager(
        "tcp://127.0.0.1:1884",
        "matter-bridged",
        "app_dev_2",
        "<MQTT_PASSWORD>",
        MqttClientInfo.Topic.entries.map { it.topic },
        ::distributeMessage,
    )

    /**
     * 这里可以根据具体的业务需求，上传给后台
     */
    suspend fun onCommissioningStatusUpdated(data: CommissioningPayload) {
        _commissionMutex.withLock {
            try {
                Log.d(TAG, "onCommissioningStatusUpdated: $data")
                // When commissioning is true, countdown must be present: the !! throws, the catch
                // below logs it, and no field is changed, because this is the first assignment.
                if (data.commissioning) {
                    _countdown = data.countdown!!
                    _commissioningStartTimeStamp = System.currentTimeMillis()
                } else {
                    _countdown = null
                    _commissioningStartTimeStamp = null
                }
                // The flow is updated after the fields, so a collector that reads commissionInfo
                // on this change already sees the new countdown and start time.
                _commissioning.value = data.commissioning
                // Both reports are launched in their own scopes and are not awaited, so the mutex
                // is released before they finish.
                reportMatterPair(data.commissioning, data.countdown)
                reportMatterPairTs()
            } catch (e: Exception) {
                Logger.e(TAG, "配对状态变化数据解析异常 $e")
            }
        }
    }

    /**
     * 进入配对或者取消配对
     */
    suspend fun handleCommission(commission: Boolean, countdown: Int? = null): Boolean {
        // Example countdown values: commission=true with null gives 900, commission=true with 60
        // gives 60, and commission=false always gives 0 whatever countdown was passed.
        val response = mqttManager.publish(
            "matter-bridge/system/commission",
            mapOf(
                "commission" to commission,
                "countdown" to if (commission) countdown ?: COMMISSION_COUNTDOWN else 0,
            ).let(gson::toJson)
        )
        // True only when a response arrived and its error is 0; a null response counts as failure.
        return (response?.error == 0)
    }

    /**
     * 上报配对开始时间
     */
    fun reportMatterPairTs() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With no start time there is nothing to report, so a call made while pairing is
                // off ends here without error.
                if (_commissioningStartTimeStamp == null) {
                    Logger.d(TAG, "未进入配对，不需要上报配对开始时间")
                    return@launch
                }

                val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
                // Unlike the other reports, this one does not use the timeout lookup and fails at
                // once if the proxy is not available.
                val webSocketProxyService = serviceHub.getWebSocketProxyService()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")

                val deviceId = StaticDataManager.getDeviceID()
                val paramsMap = mapOf("matterPairTs" to _commissioningStartTimeStamp)

                // coroutineScope waits until launchWithAwaitResult has finished before the success
                // check below.
                val isSuccess = coroutineScope {
                    CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                        webSocketProxyService.reportDeviceMessage(
                            deviceId,
                            2,
                            gson.toJson(paramsMap),
                            callback
                        )
                    }
                }

                // Turning a false result into an exception sends it to the single failure log
                // below.
                if (!isSuccess) throw IllegalStateException("isSuccess 为 false")

            } catch (exception: Exception) {
                Logger.e(TAG, "上报 Matter Bridge 配对开始时间失败：$exception")
            }
        }
    }

    /**
     * 上报设备支持 MatterBridge
     */
    private fun reportSupportMatterBridge() {
        // Uses a new scope for each call, so nothing cancels it; destroy does not stop reports
        // that are still in progress.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
                val webSocketProxyService = serviceHub.getWebSocketProxyServiceWithTimeout()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")

                val deviceId = StaticDataManager.getDeviceID()
                val paramsMap = mapOf("isSupportMatterBridge" to true)

                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(paramsMap),
                        callback
                    )
                }

                if (!isSuccess) throw IllegalStateException("isSuccess 为 false")

            } catch (exception: Exception) {
                Logger.e(TAG, "上报支持 Matter Bridge 失败：$exception")
            }
        }
    }

    /**
     * 上报配对状态
     */
    private fun reportMatterPair(commissioning: Boolean, countdown: Int? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
                val webSocketProxyService = serviceHub.getWebSocketProxyService()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")

                val deviceId = StaticDataManager.getDeviceID()
                // For example, commissioning with countdown 180 gives
                // {"matterPair":{"state":"on","duration":180}}, and not commissioning gives state
                // "off" and duration 0.
                val paramsMap = mapOf(
                    "matterPair" to mapOf(
                        "state" to if (commissioning) "on" else "off",
                        "duration" to if (commissioning) countdown else 0,
                    )
                )

                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(paramsMap),
                        callback
                    )
                }

                if (!isSuccess) throw IllegalStateException("isSuccess 为 false")

            } catch (exception: Exception) {
                Logger.e(TAG, "上报 Matter Bridge 配对状态失败：$exception")
            }
        }
    }

    /**
     * 上报支持同步到 Matter 的设备 UIID 列表
     */
    private fun reportSupportUIIDToMatter() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
                val webSocketProxyService = serviceHub.getWebSocketProxyServiceWithTimeout()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")

                val deviceId = StaticDataManager.getDeviceID()
                val paramsMap = mapOf("supportUIIDToMatter" to supportUIIDToMatter)

                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    webSocketProxyService.reportDeviceMessage(
                        deviceId, 2, Gson().toJson(paramsMap), callback
                    )
                }

                if (!isSuccess) throw IllegalStateException("isSuccess 为 false")

            } catch (e: Exception) {
                Logger.e(TAG, "上报支持同步到 Matter 的设备 uiid 列表失败：$e")
            }
        }
    }

    /**
     * 支持的 uiid 列表
     */
    val supportUIIDToMatter: List<String>
        get() = UIIDConverterConfig.converterMap.keys
            .map { it.toString() }

    /**
     * 上报安防同步到 Matter 状态
     */
    fun reportSyncDefenseToMatter() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
                val webSocketProxyService = serviceHub.getWebSocketProxyServiceWithTimeout()
                    ?: throw IllegalStateException("webSocketProxyService 为 null")

                val deviceId = StaticDataManager.getDeviceID()
                val paramsMap =
                    mapOf("syncDefenseToMatter" to SecuritySyncRepository.syncDefenseToMatter)

                val isSuccess = CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    webSocketProxyService.reportDeviceMessage(
                        deviceId,
                        2,
                        gson.toJson(paramsMap),
                        callback
                    )
                }

                if (!isSuccess) throw IllegalStateException("isSuccess 为 false")

            } catch (exception: Exception) {
                Logger.e(TAG, "上报安防同步到 Matter 状态失败：$exception")
            }
        }
    }

    fun destroy() {
        Logger.i(TAG, "销毁 Matter Bridge 管理类")
        // Teardown runs in order: MQTT first, then MatterApp, then the flag. An exception at any
        // step skips the later steps and is logged.
        try {
            mqttManager.destroy()
            Logger.i(TAG, "清除 Matter Bridge mqtt 连接")

            mMatterApp?.destroy()
            Logger.i(TAG, "销毁 Matter App")

            // Clearing the flag lets a later initialize call build a new MatterApp and connect
            // again.
            initialized = false
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 MatterBridgeManager 失败 ${e.message}")
        }
    }
}
