/*
 * Routes incoming Zigbee MQTT messages and cube-connector events to device, OTA, repeater and
 * cloud-reporting code. The object's mutable fields (online, isSearching, commissioningCountdown,
 * commissioningStartTime) are shared state. The network and permit-join handlers write them, and
 * the information and join handlers read isSearching, so how a join or information message is
 * treated depends on an earlier permit-join event. Raw cube-connector JSON is parsed in
 * onCubeEvent and sent by event name to private handlers. Replies to requests go back through
 * ZigbeeManager.mqttManager under the request's config.sequence. Device additions and information
 * updates also start a background Matter sync-support check.
 */
package com.galrenex.zigbee

import android.os.IBinder
import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IOnceServiceRegistryListener
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.zigbee.business.api_proxy_reques.APIProxyRequestPayload
import com.galrenex.zigbee.business.api_proxy_reques.onAPIProxyRequestHandle
import com.galrenex.zigbee.business.convertmodel.ConvertModelManager
import com.galrenex.zigbee.business.network_role.RepeatRoleManager
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.galrenex.zigbee.cubeconnector.CubeEventData
import com.galrenex.zigbee.cubeconnector.CubeResponseBody
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.ota.Cube
import com.galrenex.zigbee.ota.CubeRequestPayload
import com.galrenex.zigbee.ota.OtaCheckResultPayload
import com.galrenex.zigbee.ota.OtaCheckStatePayload
import com.galrenex.zigbee.ota.OtaDownloadedPayload
import com.galrenex.zigbee.ota.OtaDownloadingPayload
import com.galrenex.zigbee.ota.OtaUpgradePayload
import com.galrenex.zigbee.ota.checkZigbeeDeviceFwVersionAndSetDefaultValue
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.packet.UserProperty

/**
 * MQTT 主题处理器
 */
object TopicHandler {

    // Network状态
    var online = false
    // 配网状态
    var isSearching = false
    // 配网倒计时
    var commissioningCountdown: Int? = null
    // 配网开始时间
    var commissioningStartTime: Long? = null

    /**
     * 处理网络变更
     */
    suspend fun onAccessZigBeeNet(msg: AccessMessage) {
        val isOnline = msg.online
        online = isOnline
        Logger.d("ZigbeeManager", "zigbee 网络状态变更: $online")
        // Time zone sync runs on every online report, not only on a change. The model-conversion
        // check is skipped when the web socket service is absent or disconnected. An offline
        // report only clears the flag.
        if (isOnline) {
            ZigbeeManager.startSynchronizeTimeZone()
            // 网络一旦连接，先检查一下是否需要转型
            val webSocketService = ServiceManager.webSocketService
            if (webSocketService != null && webSocketService.isConnected()) {
                ConvertModelManager.startCheck()
            }
        }
    }

    /**
     * 处理 Information 信息
     */
    suspend fun onInformation(msg: DeviceInfoMsg) {
        Logger.d("ZigbeeManager", "收到 Information, 在搜索中吗: $isSearching")

        val model = msg.model
        // The message is rejected only when both model and linkLayerType are null; either one
        // alone is enough to continue.
        if (model == null && msg.linkLayerType == null) {
            Logger.d("ZigbeeManager", "收到异常 Information 信息 $msg")
            return
        }
        try {
            val deviceMac = msg.serialNumber
            val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
            // While commissioning, Information for a device that is not registered yet is dropped
            // so that the join path registers it first. Outside commissioning, unknown devices
            // still reach processInformation.
            if (isSearching && zigbeeDevice == null) {
                Logger.d("ZigbeeManager", "收到 Information, 搜索的过程中，子设备还没注册暂不处理")
                return
            }

            // 处理版本号
            val fwVersion = checkZigbeeDeviceFwVersionAndSetDefaultValue(firmwareVersion = msg.firmwareVersion)
            val information = msg.copy(firmwareVersion = fwVersion)

            ZigbeeDeviceManager.processInformation(information)

            // The device is looked up again after processInformation so the Matter check sees the
            // updated record. The result may be null if processing did not register the device.
            val latestSubDevices = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
            // Runs in a new IO scope that is not tied to any lifecycle, so this method returns
            // without waiting for the Matter check.
            CoroutineScope(Dispatchers.IO).launch {
                val hub = ServiceHub.getInstance(ZigbeeService.applicationContext!!)
                // The check runs only when the listener is handed the MatterBridgeService binder,
                // which is converted with Stub.asInterface. onDeviceJoined instead asks the hub
                // for the service directly and skips the check if it is null.
                hub.registerOnceServiceRegistryListener("MatterBridgeService", object : IOnceServiceRegistryListener.Stub() {
                    override fun onRegistered(binder: IBinder){
                        Log.d("ZigbeeManager", "MatterBridgeService 服务绑定，开始检查 ${latestSubDevices?.deviceid} 是否支持同步")
                        val iMatterBridgeService = IMatterBridgeService.Stub.asInterface(binder)
                        iMatterBridgeService.checkZigbeeDeviceMatterSyncSupport(latestSubDevices)
                    }
                })
            }
        } catch (error: Exception) {
            // Only exceptions thrown on this thread are caught and logged. Errors inside the
            // launched coroutine are not covered by this catch, because launch returns
            // immediately.
            Logger.d("ZigbeeManager", "防止 z2m 乱报一些异常 Information 信息导致无限 crash >  ${error.message}")
        }
    }

    /**
     * 处理设备响应
     */
    suspend fun onHandleSubDeviceResponse(
        msg: HandleSubDeviceResponseMsg,
        deviceMac: String,
        topic: String,
        config: MqttMessageConfig
    ) {
        val received = msg.received
        // received true gives error 0 and false gives 5003. The reply uses the request's sequence
        // so the waiting requester can match it.
        val errorCode = if (received) 0 else 5003

        val response = MqttResponse(
            error = errorCode,
            msg = "控制响应到达",
            data = msg,
            topic = topic
        )
        ZigbeeManager.mqttManager.publishResponse(config.sequence, response)
    }

    /**
     * 处理设备加入（新增子设备）
     */
    suspend fun onDeviceJoined(msg: DeviceInfoMsg) {
        // A join reported outside the commissioning window is undone by deleting the device by
        // serial number.
        if (!isSearching) {
            Logger.d("ZigbeeManager", "收到设备入网，但不在 180s 搜索过程中。")
            ZigbeeManager.deleteDevice(msg.serialNumber)
            return
        }

        // 处理版本号
        val fwVersion = checkZigbeeDeviceFwVersionAndSetDefaultValue(firmwareVersion = msg.firmwareVersion)
        val information = msg.copy(firmwareVersion = fwVersion)

        // When addDevice returns false the device is deleted as well, so a joined device stays
        // only if local registration succeeded.
        val result = ZigbeeDeviceManager.addDevice(information)
        Logger.d("ZigbeeManager", "设备入网结果成功: $result")

        if (result) {
            val deviceMac = msg.serialNumber
            val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
            CoroutineScope(Dispatchers.IO).launch {
                val hub = ServiceHub.getInstance(ZigbeeService.applicationContext!!)
                // Nothing waits for the bridge to bind here; if the hub returns null, the sync
                // check is skipped for this device.
                val iMatterBridgeService = hub.getMatterBridgeService()
                iMatterBridgeService?.checkZigbeeDeviceMatterSyncSupport(zigbeeDevice)
            }
            // DeviceListChanged is published only when the lookup after adding finds the device.
            if(zigbeeDevice != null){
                ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.DeviceListChanged("deviceJoined"))
            }
        } else {
            ZigbeeManager.deleteDevice(information.serialNumber)
        }
    }

    /**
     * 处理设备离网
     */
    suspend fun onDeviceLeft(msg: DeviceLeftMsg, config: MqttMessageConfig) {
        Logger.d("ZigbeeManager", " 设备离网")
        // A leave from client "cube-connector-cube" removes the local records for msg.deleted. Any
        // other client only gets a deletion acknowledgement under its sequence, and no local
        // removal happens here.
        if (config.clientId == "cube-connector-cube") {
            ZigbeeDeviceManager.deviceLeft(msg.deleted)
        } else {
            // 移除设备回调响应的到达
            val response = MqttResponse(error = 0, msg = "删除响应到达", data = msg)
            ZigbeeManager.mqttManager.publishResponse(config.sequence, response)
        }
    }

    /**
     * 处理设备状态更新
     */
    suspend fun onDeviceStatusUpdated(
        msg: Map<String, Any>,
        deviceMac: String,
        topic: String,
        config: MqttMessageConfig
    ) {

        ZigbeeDeviceManager.deviceStatusUpdate(msg,deviceMac,topic,config)
    }

    /**
     * 处理读取设备记录的结果
     */
    suspend fun onDeviceReadResult(
        msg: Map<String, Any?>,
        deviceMac: String,
        topic: String,
        config: MqttMessageConfig
    ) {
        // A missing or non-boolean "received" counts as false, giving 5003. Unlike
        // onHandleSubDeviceResponse, this reply also carries the config as a map.
        val received = msg["received"] as? Boolean ?: false
        val errorCode = if (received) 0 else 5003

        val response = MqttResponse(
            error = errorCode,
            msg = "读取设备记录结果到达" ,
            data = msg,
            topic = topic,
            config = config.toMap()
        )
        ZigbeeManager.mqttManager.publishResponse(config.sequence, response)
    }

    /**
     * 时区更新结果
     */
    suspend fun onTimeZoneUpdatedResult(payload: String, config: MqttMessageConfig) {
        Logger.d("ZigbeeManager", " 时区更新成功 $payload")
        // The reply always reports error 0, whatever the payload says.
        val response = MqttResponse(error = 0, msg = "时区响应", data = payload)
        ZigbeeManager.mqttManager.publishResponse(config.sequence, response)
    }

    /**
     * 处理 cube-connector 的请求响应（topic: cube-connector/response）
     * 结构：{ message, code, data }
     */
    suspend fun onCubeResponse(payload: String, config: MqttMessageConfig) {
        try {
            val gson = Gson()
            // Gson returns null for empty input, which is logged with no reply. The error code
            // comes from wrapper.code, and the message falls back to "响应到达" when null. A parse or
            // conversion exception is logged and no reply is published for that sequence.
            val wrapper = gson.fromJson(payload, CubeResponseBody::class.java)
            if (wrapper == null) {
                Logger.e("ZigbeeManager", "转换 CubeResponseBody 为 null，payload=$payload")
                return
            }
            val response = MqttResponse(
                error = wrapper.code.toInt(),
                msg = wrapper.message ?: "响应到达",
                data = wrapper.data
            )
            ZigbeeManager.mqttManager.publishResponse(config.sequence, response)
        } catch (e: Exception) {
            Logger.e("ZigbeeManager", "处理 cube-connector 响应异常 payload=$payload，reason：$e")
        }
    }

    /**
     * 处理 cube-connector 的事件（topic: cube-connector/event）
     * 结构：{ event, payload }
     */
    suspend fun onCubeEvent(payload: String) {
        try {
            val gson = Gson()
            val eventWrapper = gson.fromJson(payload, CubeEventData::class.java)
            if (eventWrapper == null) {
                Logger.e("ZigbeeManager", "转换 CubeEventData 为 null，payload=$payload")
                return
            }

            // Each handler receives the already-parsed payload map, and unknown event names are
            // only logged. Exceptions thrown by the suspended handlers also end up in the catch
            // below.
            when (eventWrapper.event) {
                "onDeviceDiscovered" -> onDeviceDiscoveredEvent(eventWrapper.payload)
                "onZigbeeDeviceOtaFileDownloading" -> onOTADownloading(eventWrapper.payload)
                "onZigbeeSystemPairing" -> onZigbeeSystemPairing(eventWrapper.payload)
                "onZigbeeDeviceOtaUpgradeState" -> onOTAUpgradeState(eventWrapper.payload)
                "onZigbeePermitJoinEvent" -> onZigbeePermitJoinEvent(eventWrapper.payload)
                "onZigbeeSystemUnPaired" -> onZigbeeSystemUnPaired(eventWrapper.payload)
                "onZigbeeOtaCheckState" -> onOTACheckState(eventWrapper.payload)
                "onZigbeeOtaCheckResult" -> onOTACheckResult(eventWrapper.payload)
                "onZigbeeSystemPaired" -> onZigbeeSystemPaired(eventWrapper.payload)
                "onZigbeeDeviceOtaFileDownloaded" -> onOTADownloaded(eventWrapper.payload)
                "onZigbeeTransmitPowerUpdated" -> onZigbeeTransmitPowerUpdated(eventWrapper.payload)
                "onZigbeeNetworkRoleInformation" -> onZigbeeNetworkRoleInformation(eventWrapper.payload)

                else -> Logger.d("ZigbeeManager", "未处理的 cube-connector 事件 ${eventWrapper.event}")
            }
        } catch (e: Exception) {
            Logger.e("ZigbeeManager", "处理 cube-connector 事件异常 payload=$payload，reason：$e")
        }
    }

    /**
     * 处理【配网状态变化】事件
     */
    private suspend fun onZigbeePermitJoinEvent(data: Map<String, Any?>) {
        Log.d("ZigbeeManager", "收到【配网状态变化】事件 $data")
        // A missing or non-boolean "discovering" counts as stopped, which clears the countdown and
        // start time.
        isSearching = data["discovering"] as? Boolean ?: false

        if (isSearching) {
            val timeVal = data["time"] as? Number
            // For example, {"discovering":true,"time":180} sets the countdown to 180 and the start
            // time to now. Without "time" the countdown stays null while searching.
            commissioningCountdown = timeVal?.toInt()
            commissioningStartTime = System.currentTimeMillis()
        } else {
            commissioningCountdown = null
            commissioningStartTime = null
        }

        ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.CommissionStateChanged(commissioning = isSearching, startTime = commissioningStartTime, countdown = if(isSearching) commissioningCountdown else null))

        val deviceId = StaticDataManager.getDeviceID()

        // The cloud report always sends duration 180 while on, whatever "time" said. For example,
        // time 120 still reports duration 180, while the event bus above carries 120.
        val zigbeeData: MutableMap<String, Any?> = mutableMapOf(
            "addZBDevice" to mapOf(
                "state" to if (isSearching) "on" else "off",
                "duration" to if (isSearching) 180 else null
            )
        )

        // 如果是开启状态， 上报打开时间戳
        if (isSearching && commissioningStartTime != null) {
            zigbeeData["addZBDeviceTs"] = commissioningStartTime
        }
        // If the web socket service is null, the report is silently skipped.
        ServiceManager.webSocketService?.reportDeviceMessage(deviceId, IWebSocketService.ReportType.Update, zigbeeData)
    }

    /**
     * 处理【发射功率改变】事件
     */
    private suspend fun onZigbeeTransmitPowerUpdated(data: Map<String, Any?>) {
        try {
            Logger.d("ZigbeeManager", " 发射功率改变 $data")

            val gson = Gson()
            // The cast throws when "transmitPower" is missing or not a number. The catch below
            // then logs it, and turboMode is neither stored nor reported.
            val powerInt = (data["transmitPower"] as Number).toInt()
            val powerEnum = TransmitPower.fromValue(powerInt)
            val isTurboMode = powerEnum == TransmitPower.TurboMode

            // Stored as the JSON text of the boolean, "true" or "false", before reportTurboMode
            // reads and reports it.
            DeviceInfoRepository.setDeviceInfoParam("turboMode", gson.toJson(isTurboMode))

            ZigbeeManager.reportTurboMode()
        } catch (error: Exception) {
            Logger.e("ZigbeeManager", "发射功率改变上报处理异常：$error")
        }
    }

    /**
     * 处理【网络角色上报】事件
     */
    private suspend fun onZigbeeNetworkRoleInformation(data: Map<String, Any?>) {
        Log.d("ZigbeeManager", "收到【网络角色上报】通知 $data")
        ZigbeeNetworkRoleManager.handleMqttZigbeeNetworkRoleInformation(data)
    }

    /**
     * 处理【扫描网关状态变化】事件
     */
    private suspend fun onZigbeeSystemPairing(data: Map<String, Any?>) {
        Log.d("ZigbeeManager", "收到【扫描网关状态变化】通知 $data")

        val pairing = data["pairing"] as? Boolean ?: false
        val countdown = (data["countdown"] as? Number)?.toInt()
        // The start time is now only while pairing, so a stop event passes null to both the
        // repeater manager and the event bus.
        val startTime = if (pairing) System.currentTimeMillis() else null
        RepeatRoleManager.onGatewayPairing(data, startTime)
        ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.RepeaterPairStateChanged(
            pairing = pairing,
            countdown = countdown,
            startTime = startTime
        ))

    }

    /**
     * 处理【网关配对结果】事件
     */
    private fun onZigbeeSystemPaired(data: Map<String, Any?>) {
        Log.d("ZigbeeManager", "收到【网关配对结果】通知 $data")
        RepeatRoleManager.onGatewayPaired(data)

        // hasPairedGateway is true only when panID is a string and channel is a number. If channel
        // is missing, the flag is false while panID is still passed on.
        val ssid = data["panID"] as? String
        val channel = (data["channel"] as? Number)?.toInt()
        ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.RepeaterGatewayChanged(
            ssid != null && channel != null,
            panID = ssid,
            channel = channel
        ))
    }

    /**
     * 处理【网关解绑】事件
     */
    private fun onZigbeeSystemUnPaired(data: Map<String, Any?>) {
        Log.d("ZigbeeManager", "收到【网关解绑】通知 $data")
        // Unpairing clears every gateway field in the published event.
        RepeatRoleManager.onGatewayUnpaired()
        ZigbeeWsEventBus.publish(
            ZigbeeWsEventBus.ZigbeeEvent.RepeaterGatewayChanged(
                hasPairedGateway = false,
                panID = null,
                channel = null
            )
        )
    }

    // -------------------------- OTA -------------------------

    /**
     * 处理来自客户端发送过来的【CUBE】http请求
     */
    suspend fun onProxyCubeHttp(payload: CubeRequestPayload, userProperties: List<UserProperty>) {
        // Forwards the request and its MQTT user properties unchanged.
        Cube.onHandleProxyHttp(payload, userProperties)
    }

    /**
     * 处理来自【OTA】指令响应：检查结果
     */
    private suspend fun onOTACheckResult(payload: Map<String, Any?>) {
        // The loose map is converted to the typed model by serialising it back to JSON and parsing
        // that. The model's deviceId is passed alongside it. Parse errors propagate to the catch
        // in onCubeEvent.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), OtaCheckResultPayload::class.java)
        Cube.onCheckResult(payloadModel, payloadModel.deviceId)
    }

    /**
     * 处理来自【OTA】指令响应：检查状态
     */
    private suspend fun onOTACheckState(payload: Map<String, Any?>) {
        // Uses the same map-to-model round trip as onOTACheckResult, with the same error path.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), OtaCheckStatePayload::class.java)
        Cube.onCheckState(payloadModel, payloadModel.deviceId)
    }

    /**
     * 处理来自【OTA】指令响应：升级状态，结果请参考 OtaUpgradePayload
     */
    private suspend fun onOTAUpgradeState(payload: Map<String, Any?>) {
        // Uses the same round trip, here into OtaUpgradePayload.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), OtaUpgradePayload::class.java)
        Cube.onUpgradeState(payloadModel, payloadModel.deviceId)
    }

    /**
     * 处理来自【OTA】指令响应：固件下载中
     */
    private suspend fun onOTADownloading(payload: Map<String, Any?>) {
        // Uses the same round trip, here into OtaDownloadingPayload.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), OtaDownloadingPayload::class.java)
        Cube.onDownloading(payloadModel, payloadModel.deviceId)
    }

    /**
     * 处理来自【OTA】指令响应：固件下载完成
     */
    private suspend fun onOTADownloaded(payload: Map<String, Any?>) {
        // Uses the same round trip, here into OtaDownloadedPayload.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), OtaDownloadedPayload::class.java)
        Cube.onDownloaded(payloadModel, payloadModel.deviceId)
    }

    /**
     * 处理【设备发现】事件，按设备入网处理
     */
    private suspend fun onDeviceDiscoveredEvent(payload: Map<String, Any?>) {
        // A discovered device goes through the join path, so the same commissioning check,
        // deletion on failure and Matter check apply.
        val payloadModel = Gson().fromJson(Gson().toJson(payload), DeviceDiscoveredPayload::class.java)
        onDeviceJoined(payloadModel.information)
    }

    /**
     * 处理 API 代理请求
     */
    suspend fun onAPIProxyRequest(payload: APIProxyRequestPayload, userProperties: List<UserProperty>) {
        val context = ZigbeeService.applicationContext
        // Without an application context the request is only logged, and no reply is sent.
        if (context != null) {
            onAPIProxyRequestHandle(context, payload, userProperties)
        } else {
            Logger.d("ZigbeeManager", "onAPIProxyRequest：ZigbeeService.applicationContext 不存在")
        }
    }
}
