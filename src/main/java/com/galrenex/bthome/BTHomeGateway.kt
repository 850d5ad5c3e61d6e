/*
 * Runs a BTHome gateway that joins BLE scanning, MQTT messaging and WebSocket reporting around one
 * device store. init restores the saved devices first, then builds the managers, adapters and
 * handlers in order of their dependencies, starts the MQTT client, hooks up the WebSocket and may
 * start a scan. MQTT messages go through MqttHandler, and the JSON entry points become SocketMsg
 * objects for SocketHandler. The managers call back through GatewaySender to publish MQTT or
 * report over WebSocket. Except deviceManager, the lateinit fields are set only inside init's
 * coroutine, so using them earlier throws UninitializedPropertyAccessException.
 */
package com.galrenex.bthome

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.bthome.domain.device.DeviceManager
import com.galrenex.bthome.domain.scen.ScanManager
import com.galrenex.bthome.domain.sync.SocketPushManager
import com.galrenex.bthome.domain.sync.SyncManager
import com.galrenex.bthome.gateway.adapter.MqttAdapter
import com.galrenex.bthome.gateway.adapter.SocketAdapter
import com.galrenex.bthome.gateway.ble.BTHomeBleHandler
import com.galrenex.bthome.gateway.datastore.bthomeDataStore
import com.galrenex.bthome.gateway.mqtt.MqttClient
import com.galrenex.bthome.gateway.mqtt.MqttHandler
import com.galrenex.bthome.gateway.repository.DeviceRepository
import com.galrenex.bthome.gateway.socket.SocketHandler
import com.galrenex.bthome.model.AuthMsg
import com.galrenex.bthome.model.GatewaySender
import com.galrenex.bthome.model.RemoveMsg
import com.galrenex.bthome.model.SocketMsg
import com.galrenex.bthome.model.StartScanMsg
import com.galrenex.bthome.model.StopScanMsg
import com.galrenex.bthome.model.SyncMsg
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class BTHomeGateway : GatewaySender {

    private lateinit var deviceManager: DeviceManager
    private lateinit var syncManager: SyncManager
    private lateinit var scanManager: ScanManager
    private var matterBridgeService: IMatterBridgeService? = null
    private lateinit var socketPushManager: SocketPushManager

    private lateinit var mqttAdapter: MqttAdapter
    private lateinit var socketAdapter: SocketAdapter
    private lateinit var mqttHandler: MqttHandler
    private lateinit var socketHandler: SocketHandler

    /**
     * Built along with the gateway, but it still needs init, which runs only after the device
     * restore.
     */
    private val mqttClient: MqttClient = MqttClient(this)

    /**
     * The SupervisorJob keeps one failed job from cancelling the other launched jobs, and destroy
     * cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("BTHomeGateway"))

    companion object {
        const val TAG = "BTHomeGateway"
    }

    fun init(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        val repo = DeviceRepository(context.bthomeDataStore)
        // Set synchronously, so getInformationByDeviceId works right after init returns, though
        // maybe before the restore finishes.
        deviceManager = DeviceManager(repo)
        lifecycleScope.launch {
            // This suspends until the saved devices are loaded, so every manager built below, and
            // handleBleAutoStart, sees the restored state.
            deviceManager.restore()
            syncManager = SyncManager(deviceManager, this@BTHomeGateway, context)
            scanManager = ScanManager(BTHomeBleHandler(), this@BTHomeGateway)

            socketPushManager = SocketPushManager(this@BTHomeGateway)

            // 继续构建 adapter handler
            mqttAdapter = MqttAdapter(deviceManager, scanManager, syncManager, socketPushManager, this@BTHomeGateway)
            // Takes mqttAdapter, so mqttAdapter has to be built first.
            socketAdapter = SocketAdapter(deviceManager, scanManager, syncManager, mqttAdapter, socketPushManager, this@BTHomeGateway)
            mqttHandler = MqttHandler(mqttAdapter)
            socketHandler = SocketHandler(socketAdapter)

            mqttClient.init(context, lifecycleScope)

            // WebSocket
            initWebSocket()
            handleBleAutoStart()
        }
    }

    /**
     * Expects init's coroutine to have set scanManager, or it throws. Cancelling the scope drops
     * any pending MQTT handling and WebSocket reports.
     */
    fun destroy() {
        mqttClient.destroy()
        scanManager.stopBluetoothScan()
        scope.cancel()
        scanManager.clear()
    }

    fun getInformationByDeviceId(deviceId: String): BTHomeDeviceInformation? {
        return deviceManager.getBridgeDevice(deviceId)
    }

    @Suppress("UNUSED")
    suspend fun onRemoveDevice(params: JSONObject): Boolean {
        // optString gives an empty string when the key is missing. The result is true only when
        // the handler returns Boolean true.
        val deviceId = params.optString("removeBTDevice")
        return (onSocketMessage(RemoveMsg(deviceId)) as? Boolean) == true
    }

    @Suppress("UNUSED")
    suspend fun onDeviceDiscover(params: JSONObject): Boolean {
        // Throws JSONException if "addBtDevice" is missing. Any state but "on", including a
        // missing one, stops the scan, and the duration defaults to 180.
        val jsonObject = params.getJSONObject("addBtDevice")
        val state = jsonObject.optString("state")
        val duration = jsonObject.optInt("duration", 180)
        val result = if (state != "on") {
            onSocketMessage(StopScanMsg)
        } else {
            onSocketMessage(StartScanMsg(duration))
        }
        return (result as? Boolean) == true
    }

    @Suppress("UNUSED")
    suspend fun handleAuthDevice(params: JSONObject): Map<String, Any>? {
        val jsonObject = params.getJSONObject("authBTDevice")
        val id = jsonObject.optString("id")
        val key = jsonObject.optString("key")
        // Gives null when the handler's result is not a Map.
        return onSocketMessage(AuthMsg(id, key)) as? Map<String, Any>
    }

    @Suppress("UNUSED")
    suspend fun syncDeviceList(sequence: String, params: JSONObject) {
        // The handler's result is dropped, and the sequence is passed on unchanged inside SyncMsg.
        val jsonArray = params.getJSONArray("syncDeviceList")
        val deviceList = mutableListOf<String>()
        for (i in 0 until jsonArray.length()) {
            deviceList.add(jsonArray.getString(i))
        }
        onSocketMessage(SyncMsg(sequence, deviceList))
    }

    fun onMqttMessage(topic: String, payload: String, reqSequence: String?) {
        // Launched on the gateway scope, so the caller returns at once. Errors are only logged,
        // and the SupervisorJob keeps the scope alive.
        scope.launch {
            try {
                // 先尝试作为请求处理
                val res = mqttHandler.handle(topic, payload)
                // 若为请求 + 带 seq -> 回发 response
                if (!reqSequence.isNullOrEmpty() && res != null) {
                    // A reply is sent only when there is a non-empty request sequence and the
                    // handler's result is not null.
                    mqttClient.publishResponse(reqSequence, res)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "onMqttMessage error: ${e.message}")
            }
        }
    }

    suspend fun onSocketMessage(msg: SocketMsg): Any? {
        Logger.d(TAG, "onSocketMessage $msg")
        return socketHandler.handle(msg)
    }

    override suspend fun publishMqtt(
        topic: String,
        payload: String,
        timeout: Long,
        retain: Boolean
    ): MqttResponse? {
        return mqttClient.publish(topic, payload, timeout, retain)
    }

    override suspend fun publishMqttNoWait(topic: String, payload: String, retain: Boolean): MqttResponse? {
        return mqttClient.publishWithoutResponse(topic, payload, retain)
    }

    override fun sendSocket(msg: Any?) {
        // Fire-and-forget: the report runs on the gateway scope, and its result is only logged.
        scope.launch {
            reportWebSocketUpdate(msg as Map<String, Any?>)
        }
    }

    /**
     * 注册 ws 连接状态监听，在长连接登录后上报同步的 deviceList
     */
    private fun initWebSocket() {
        // If the service is not bound yet, the listener waits for the bind. If it is already
        // bound, onBound is called directly, so both paths register the connect-status callback.
        if (ServiceManager.webSocketService == null) {
            ServiceManager.registerServiceBindStateListener(
                ServiceType.WebSocketService,
                _websocketServiceBindStateListener
            )
        } else {
            Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
            _websocketServiceBindStateListener.onBound()
        }
    }

    /**
     * lazy gives one shared listener instance for both paths in initWebSocket.
     */
    private val _websocketServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onBound() {
                ServiceManager.webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({
                        // Each connect event reports the current synced device ids under
                        // "syncedBTDeviceList".
                        scope.launch {
                            val syncedDeviceIds = deviceManager.getSyncedIds()
                            Logger.i(TAG, "存在长连接，上报 已同步的BTHome设备列表 $syncedDeviceIds")
                            sendSocket(mapOf("syncedBTDeviceList" to syncedDeviceIds))
                        }
                    })
                )
            }
        }
    }

    /**
     * 本地状态更新后向 server 上报
     */
    private suspend fun reportWebSocketUpdate(params: Map<String, Any?>) {
        try {
            // When no WebSocket service is bound, nothing is sent and res is null. Errors are
            // logged, not rethrown.
            val res = ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                params
            )
            Logger.d(TAG, "reportWebSocketUpdate $params res > $res")
        } catch (e: Exception) {
            Logger.e(TAG, "reportWebSocketUpdate failed ${e.message}")
        }
    }

    /**
     * App 启动时如果存在同步设备，自动开启扫描
     */
    private fun handleBleAutoStart() {
        // Runs after the restore, so it checks the saved synced devices.
        if (deviceManager.getSyncedIds().isNotEmpty()) {
            Logger.d(TAG, "存在已同步设备，自动开启 BLE 扫描")
            scanManager.startBluetoothScan()
        } else {
            Logger.d(TAG, "无已同步设备，不开启 BLE")
        }
    }
}
