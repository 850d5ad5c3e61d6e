/*
 * Routes Matter bridge MQTT payloads to the bridge, fabric and device-status managers. Each
 * handler parses the payload with Gson and calls a manager. Handlers that receive a
 * MqttMessageConfig reply through MatterBridgeManager.mqttManager.publishResponse with
 * config.sequence, so the reply pairs with the request. The availability topic starts or stops the
 * device, status, security and fabric collectors as one group. Every handler except onAvailability
 * catches exceptions and logs them, so a bad message is dropped without reaching the caller.
 */
package com.galrenex.matterbridge

import android.net.Uri
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.model.OriginFabric
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.utils.MapUtils
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.business.bridge.SecurityMatterBridgeManager
import com.galrenex.matterbridge.business.device.DeviceStatusBridge
import com.galrenex.matterbridge.constants.MqttErrorReason
import com.galrenex.matterbridge.model.CommissioningPayload
import com.galrenex.matterbridge.service.MatterBridgeService
import com.galrenex.matterbridge.utils.getUpdateProperty
import com.google.gson.Gson

/**
 * TopicHandler 处理器
 *
 */
internal object TopicHandler {
    private const val TAG = "TopicHandler"

    suspend fun onAvailability(payload: String) {
        // The cast can yield null, for example on a JSON array. The safe call on the next line
        // then treats the bridge as offline.
        val data = MapUtils.safeCastToMapStringAny(Gson().fromJson(payload, Map::class.java))
        Logger.i(TAG, "Matter Bridge Availability $data")

        // Only a JSON boolean true counts as online. A missing key, the string "true" or a null
        // map all give false and take the shutdown path.
        val online = data?.get("online") == true
        Logger.i(TAG, "Matter Bridge 在线状态：$online")

        // When offline, the four collections and subscriptions are stopped and the method returns
        // before any of the start calls below run.
        if (!online) {
            MatterBridgeDeviceManager.stopNonSubDevicesChangedCollection()
            MatterBridgeDeviceManager.stopNonEmptyFabricObserver()
            DeviceStatusBridge.stopDeviceStatusCollection()
            DeviceStatusBridge.unsubscribeSecurity()
            return
        }

        // 检查自有 Zigbee 设备是否支持 Matter 同步
        MatterBridgeDeviceManager.checkOwnZigbeeDevicesMatterSyncSupport()

        // 通知设备变化
        MatterBridgeDeviceManager.startNonSubDevicesChangedCollection()

        // 启动设备状态同步
        DeviceStatusBridge.startDeviceStatusCollection()

        // 订阅安防状态
        DeviceStatusBridge.subscribeSecurity()

        // 同步 Fabric
        MatterBridgeDeviceManager.startNonEmptyFabricObserver()
    }

    suspend fun onCommissioning(payload: String, config: MqttMessageConfig) {
        try {
            val data = Gson().fromJson(payload, CommissioningPayload::class.java)
            Logger.i(TAG, "Matter Bridge 配对状态上报 data=$data")
            // A null parse result becomes an IllegalStateException. The catch below logs it, and
            // no response is published.
            checkNotNull(data) { "转换 CommissioningPayload 为 null $payload" }
            val sequence = config.sequence

            // The manager records the new status before the bridge receives its reply.
            MatterBridgeManager.onCommissioningStatusUpdated(data)
            /**
             * 回复 Bridge MQTT 配对状态消息
             */
            val response = if (data.reason == MqttErrorReason.CommissionError.reason) {
                MqttResponse(
                    error = MqttErrorReason.CommissionError.error,
                    msg = MqttErrorReason.CommissionError.msg,
                    data = data
                )
            } else {
                MqttResponse(error = 0, msg = "配对状态改变", data = data)
            }
            MatterBridgeManager.mqttManager.publishResponse(sequence, response)
        } catch (e: Exception) {
            Logger.e(TAG, "Matter Bridge 配对状态上报异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onFabricInformation(payload: String) {
        try {
            val fabric = Gson().fromJson(payload, OriginFabric::class.java)
            // This reuses the same handleFabricAdded path as onFabricAdded. The !! turns a null
            // parse into an exception that the catch logs.
            FabricManager.getInstance(MatterBridgeService.applicationContext)
                .handleFabricAdded(fabric!!)
            Logger.i(TAG, "上报 Fabric 网络 $fabric")
        } catch (e: Exception) {
            Logger.e(TAG, " Fabric 网络上报异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onFabricAdded(payload: String) {
        try {
            val fabric = Gson().fromJson(payload, OriginFabric::class.java)
            FabricManager.getInstance(MatterBridgeService.applicationContext)
                .handleFabricAdded(fabric!!)
            Logger.i(TAG, "新加入 Fabric 网络 $fabric")
        } catch (e: Exception) {
            Logger.e(TAG, "新加入 Fabric 网络解析异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onFabricDeleted(payload: String, config: MqttMessageConfig) {
        try {
            val data = Gson().fromJson(payload, Map::class.java)
            Logger.i(TAG, "退出 Fabric 网络 $data")
            val sequence = config.sequence
            // The success reply is published before the ID is read. The bridge therefore gets
            // error 0 even when the deletion below fails.
            val response = MqttResponse(error = 0, msg = "退出 Fabric 网络响应", data = data)
            MatterBridgeManager.mqttManager.publishResponse(sequence, response)
            // The as? cast turns a non-string value, such as a JSON number, into null. The check
            // on the next line then rejects it.
            val compressedFabricId = data!!["compressedFabricId"] as? String
            checkNotNull(compressedFabricId) { "找不到 compressedFabricId" }
            FabricManager.getInstance(MatterBridgeService.applicationContext)
                .handleFabricDeleted(compressedFabricId)
        } catch (e: Exception) {
            Logger.e(TAG, "退出 Fabric 网络解析异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onDeviceInformation(payload: String, config: MqttMessageConfig) {
        try {
            Logger.i(TAG, "设备 information 上报 $payload")
            val sequence = config.sequence
            // The raw payload string is echoed back without being parsed. So the try here only
            // guards publishing.
            val response = MqttResponse(
                error = 0,
                msg = "同步/取消同步设备响应（设备支持 Matter 同步）",
                data = payload
            )
            MatterBridgeManager.mqttManager.publishResponse(sequence, response)
        } catch (e: Exception) {
            Logger.e(TAG, "设备 information 上报内容解析异常 payload=$payload，reason：$e")
        }
    }

    suspend fun onEwelinkDeviceUpdate(
        topic: String,
        payload: String,
        config: MqttMessageConfig
    ) {
        try {
            val updateProperty = getUpdateProperty(topic, payload)
            // The deviceId alone decides whether the update switches security mode or controls an
            // ordinary device. The same config is forwarded on either path.
            if (SecurityMatterBridgeManager.isSecurityVirtualDevice(updateProperty.deviceId)) {
                Logger.i(TAG, "Matter 请求切换安防模式 $topic $payload $config")
                SecurityMatterBridgeManager.handleSecurityStatusUpdate(
                    updateProperty,
                    config
                )
            } else {
                Logger.i(TAG, "Matter 请求控制易微联设备 $topic $payload $config")
                DeviceStatusBridge.handleDeviceStatusUpdate(updateProperty, config)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Matter 请求控制易微联设备异常 payload=$payload，reason：$e")
        }
    }

    fun onMediaSpeakerUpdateSound(topic: String, payload: String) {
        try {
            Logger.i(TAG, "Matter 请求声音提醒 $topic $payload ")
            val data = Gson().fromJson(payload, Map::class.java)
            data!!
            // Any value other than "none" starts the reminder. A payload of {} gives null, which
            // is not "none", so it also triggers the call.
            if (data["sound"] != "none") {
                //开始声音提醒
                Logger.d(TAG, "开始声音提醒")
                val uri =
                    Uri.parse("content://com.veltaFen.systemSettingProvider")
                // This call is not suspending and blocks the calling thread until the provider
                // returns. Its result is ignored.
                MatterBridgeService
                    .applicationContext
                    .contentResolver
                    .call(uri,"matterIdentify",null,null)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Matter 请求声音提醒处理异常 payload=$payload，reason：$e")
        }
    }
}
