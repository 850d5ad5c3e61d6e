package com.galrenex.zigbee.device

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.ZigbeeService
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageManager
import com.galrenex.zigbee.getDefaultName
import com.google.gson.Gson

/**
 * 制作 SubDevice
 */
internal suspend fun makeThing(
    uiid: Int,
    dID: String,
    message: DeviceInfoMsg,
    subDevice: SubDevice
): Map<String, Any>{
    val deviceEntity = DeviceEntity(
        deviceid = dID,
        type = "subDevice",
        name = subDevice.name ?: getDefaultName(uiid, message.manufacturer, message.model),
        model = message.model,
        fwVersion = message.firmwareVersion,
        uiid = uiid,
        apikey = UserRepository.getInstance(ZigbeeService.applicationContext!!).getUserInfo()?.apikey ?: "",
        brandId = StaticDataManager.getDeviceID(),
        nsPanelProFamilyId = DeviceInfoRepository.getNsPanelProFamilyId(),
        sn = message.serialNumber
    )
    // The entity is upserted before the initial status is built, so the device record exists when
    // its status is registered.
    DeviceRepository.getInstance(ZigbeeService.applicationContext!!).upsertDevice(deviceEntity)
    
    return makeThingInitStatus(dID, message)
}

internal fun makeThingInitStatus(dID: String, message: DeviceInfoMsg): Map<String, Any> {
    
    var webSocketParams = mapOf<String, Any>()
    val OnMqttProcessStatusTemp: Map<String, UpdateStatus>? = ZigbeeDeviceManager.updateStatusCache.get(message.serialNumber)
    if (OnMqttProcessStatusTemp != null) {
        // 合并添加设备流程未完成时缓存的状态
        Logger.d("ZigbeeManager", "还未完成添加设备流程时收集到的状态改变信息 > $OnMqttProcessStatusTemp")
        val websocketParamsTemp: MutableMap<String, Any> = transformMqtt2WebSocket(OnMqttProcessStatusTemp).toMutableMap()
        websocketParamsTemp.remove("online")
        webSocketParams = webSocketParams.plus(websocketParamsTemp)
        
        // The cache entry is removed once merged, so statuses collected before the add finished
        // are applied only once.
        ZigbeeDeviceManager.updateStatusCache.remove(message.serialNumber)
    }
    // These two keys are added after the cached statuses, so they override any cached values with
    // the same name.
    webSocketParams = webSocketParams.plus(
        mapOf(
            "fwVersion" to message.firmwareVersion,
            "productModel" to message.model
        )
    )
    // A newly made device is always registered online. Any cached "online" value was removed
    // above.
    DeviceStatusManager.addDevice(dID, true, webSocketParams)
    
    return webSocketParams
}

internal fun recoverThingStatusAndCheckOnlineReport(dID: String, message: DeviceInfoMsg): Pair<Map<String, Any>, Boolean> {
    
    // 更新设备状态并 上报
    val OnMqttProcessStatusTemp: Map<String, UpdateStatus>? = ZigbeeDeviceManager.updateStatusCache.get(message.serialNumber)
    var online = true
    var webSocketParams = mapOf<String, Any>()
    if (OnMqttProcessStatusTemp != null) {
        Logger.d("ZigbeeManager", "还未完成添加设备流程时收集到的状态改变信息 > $OnMqttProcessStatusTemp")
        val websocketParamsTemp: MutableMap<String, Any> = transformMqtt2WebSocket(OnMqttProcessStatusTemp).toMutableMap()
        // If the cached statuses carry an "online" value, it decides the device's online state.
        // Without one the device is treated as online.
        online = if (websocketParamsTemp.containsKey("online")) websocketParamsTemp["online"] as Boolean else true
        // "online" is passed separately to DeviceStatusManager, so it is dropped from the
        // parameter map. The same happens in makeThingInitStatus.
        websocketParamsTemp.remove("online")
        webSocketParams = webSocketParams.plus(websocketParamsTemp)
        ZigbeeDeviceManager.updateStatusCache.remove(message.serialNumber)
        
        // 上报 设备其他参数
        val subDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(dID)
        // Without a subDevice the extra parameters are not reported, but the status above is still
        // stored.
        if (subDevice == null) Logger.e("ZigbeeManager", "recoverThingStatusAndCheckOnlineReport 上报额外参数时，找不到 subDevice $dID")
        else OnMqttProcessStatusTemp.values.forEach {
            // 上报 设备其他参数
            ZigbeeDeviceReporter.reportExtraWebsocketMessage(subDevice, it)
        }
    }
    
    webSocketParams = webSocketParams.plus(
        mapOf(
            "fwVersion" to message.firmwareVersion,
            "productModel" to message.model
        )
    )
    // An existing status entry is updated rather than added again. This lets a device recovered
    // after a restart keep its stored status.
    if (DeviceStatusManager.getDeviceStatus(dID) != null) {
        DeviceStatusManager.updateDeviceStatus(dID, online, webSocketParams)
    } else {
        DeviceStatusManager.addDevice(dID, online, webSocketParams)
    }
    // The report time is stamped after every recovery, even when there was no cached status.
    DeviceStatusManager.updateStatusProperty(dID, "lastReportedAt", System.currentTimeMillis())
    
    return Pair(webSocketParams, online)
}

internal suspend fun updateDeviceStatusAndReport(deviceid: String, websocketParams: Map<String, Any>) {
    Logger.d("ZigbeeManager", "更新设备状态 并 上报 > deviceid $deviceid, websocketParams: $websocketParams")
    DeviceStatusManager.updateStatusProperties(deviceid, websocketParams)
    // The local status is always updated. Syncing to the server happens only while the WebSocket
    // is connected, and updates made while it is down are not sent here.
    if (ServiceManager.webSocketService?.isConnected() == true) {
        ZigbeeDeviceReporter.syncSubDevicesStatus(deviceid, websocketParams)
    }
}

/**
 * 通知 [RemoteCapabilityLinkageManager] 设备已更新
 */
private fun checkRemoteCapabilityUpdated(subDevice: SubDevice, topic: String, message: Map<String, Any>) {
    // Only forwards the update; all linkage handling happens in RemoteCapabilityLinkageManager.
    RemoteCapabilityLinkageManager.onDeviceUpdated(subDevice, topic, message)
}

/**
 * 逐条发布控制消息，返回第一条失败的结果，全部成功时返回最后一条
 * @param mqttControlMessageList MqttControlMessage：携带 topic 和 mqtt 的消息
 */
private suspend fun mapRequestDeviceStatusChange(mqttControlMessageList: List<MqttControlMessage>): MqttResponse? {
    val mqttControlResponseList = ArrayList<MqttResponse>()
    mqttControlMessageList.forEach { controlMessage ->
        val (topic, message) = controlMessage
        // An empty topic is only logged. The message is still published.
        if (topic == "") Logger.d("ZigbeeManager", " mapRequestDeviceStatusChange 长连接协议不合法，无法转换出 topic $message")
        
        val mqttControlResponse = ZigbeeManager.mqttManager.publish(topic, Gson().toJson(message))
        Logger.d("ZigbeeManager", "mapRequestDeviceStatusChange 控制 Zigbee 状态结果 > $mqttControlResponse")
        mqttControlResponse?.let { mqttControlResponseList.add(it) }
    }
    
    // Responses that came back null are skipped. With no non-null responses at all, the result is
    // null.
    return mqttControlResponseList.firstOrNull { it.error != 0 } ?: mqttControlResponseList.lastOrNull()
}
