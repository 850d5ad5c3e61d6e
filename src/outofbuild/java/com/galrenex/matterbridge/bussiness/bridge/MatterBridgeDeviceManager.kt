/*
 * Turns a device id into a Matter sync or unsync request. Each request is sent as JSON over MQTT
 * to bridge/device/<id>/information and succeeds only when the reply carries error 0. Zigbee
 * sub-devices, found through the Zigbee proxy service, get their information built from the
 * sub-device's raw message, while every other device goes through a uiid converter. After a
 * successful publish, RelatedDevicesManager records or drops the device, and a successful Zigbee
 * support report is stored in SupportMatterSubDevicesManager. A device-list collection job runs on
 * a shared IO scope and is controlled through the start, stop and destroy methods.
 */
package com.galrenex.matterbridge.bussiness.bridge

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.model.IDeviceEntityListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.matterbridge.converters.UIIDConverterConfig
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * MatterBridge 设备管理类
 * 设备同步/取消同步到 Matter 
 */
object MatterBridgeDeviceManager {
    private const val TAG: String = "MatterBridgeDeviceManager"

    /** 类型 */
    enum class DeviceType(val value: String) {
        /**
         * The Zigbee value is what getZigbeeDeviceInformation places in the device type slot of
         * the reported information.
         */
        Zigbee("zigbee"),
        Ewelink("ewelink-lan");
    }

    /**
     * 发送设备 Information 消息
     */
    private suspend fun sendBridgeDeviceInformation(
        deviceMac: String,
        information: BridgeDeviceInformation
    ): Boolean {
        Logger.i(TAG, "上报设备 information 至 matter-bridge $information")
        // eWeLink callers pass the device id here and Zigbee callers pass the sub-device mac, so a
        // mac of 00124B gives the topic bridge/device/00124B/information.
        val topic = "bridge/device/$deviceMac/information"
        val value = Gson().toJson(information)
        // 发送 Mqtt 消息
        val result = MatterBridgeManager.mqttManager.publish(topic, value, 10000)
        Logger.i(TAG, "上报设备 information 至 matter-bridge result=$result")
        // A null result and any non-zero error code both count as failure.
        return result?.error == 0
    }

    /**
     * 【处理】 易微联设备【同步/取消同步】到 Matter
     * @param isSyncMatter 《是否同步到 Matter》
     * @param deviceEntity 易微联设备
     * @return 是否发送成功
     */
    private suspend fun handleEwelinkDeviceMatterSync(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): Boolean {
        /** 设备 Id */
        val deviceId = deviceEntity.deviceId
        // Any exception, including the one thrown for missing information, is logged and reported
        // as false instead of reaching the caller.
        return try {
            // 根据 uiid 获取相应的 Converter，转为 BridgeDeviceInformation
            val information = getEwelinkDeviceInformation(deviceEntity, isSyncMatter) ?: throw IllegalStateException("information 为 null")
            sendBridgeDeviceInformation(deviceId, information)
        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSyncMatter) "同步" else "取消同步"} 易微联设备 $deviceId 到 Matter 时异常：$e")
            false
        }
    }

    /**
     * 【处理】Zigbee 子设备【同步/取消同步】到 Matter
     */
    private suspend fun handleZigbeeDeviceMatterSync(
        subDevice: SubDevice,
        isSyncMatter: Boolean
    ): Boolean {
        // getZigbeeDeviceInformation does not catch its own exceptions, so any failure there, or
        // in publishing, is caught here and turned into false.
        return try {
            val mac = subDevice.mac
            val information: BridgeDeviceInformation = getZigbeeDeviceInformation(subDevice, isSyncMatter)
            sendBridgeDeviceInformation(mac, information)
        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSyncMatter) "同步" else "取消同步"} Zigbee 子设备到 Matter 时异常：$e")
            false
        }
    }

    /**
     * 批量同步设备到 Matter
     */
    suspend fun handleDeviceMatterSyncBatch(deviceIds: List<String>, isSyncMatter: Boolean): Boolean = coroutineScope {
        // Devices are handled one after another, and a failure does not stop the loop. The result
        // is true only if every id succeeded, so an empty list gives true.
        var success = true
        for (deviceId in deviceIds) {
            if (!handleDeviceMatterSync(deviceId, isSyncMatter)) success = false
        }
        success
    }


    /**
     * 检查设备是否存在
     * @param timeout 超时时间
     */
    suspend fun checkDeviceExists(deviceId: String, timeout: Long = 10000): Boolean {
        val deviceRepository = MatterBridgeService.getDeviceRepository()
        // Suspends until the repository calls the listener. The timeout is handed to
        // registerDeviceEntityListener, which decides when that happens.
        return suspendCoroutine { continuation ->
            val listener = object : IDeviceEntityListener {
                // A null entity, or an entity with a different id, resumes with false.
                override fun onDeviceEntity(deviceEntity: DeviceEntity?) {
                    // 收到对应设备即视为存在
                    continuation.resume(deviceEntity?.deviceId == deviceId)
                }
            }
            deviceRepository.registerDeviceEntityListener(deviceId, timeout, listener)
        }
    }

    /**
     * 【处理】设备同步/取消同步到 Matter
     */
    suspend fun handleDeviceMatterSync(
        deviceId: String,
        isSyncMatter: Boolean,
        deviceEntity: DeviceEntity? = null
    ): Boolean {
        return try {
            // When syncing, the call first suspends in checkDeviceExists until the repository
            // listener answers, and only then looks the device up.
            if (isSyncMatter) {
                // 如果是同步，先检查设备 deviceId 是否存在
                checkDeviceExists(deviceId)
            }
            val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
            // If the proxy service is absent or the id is not one of its sub-devices, the device
            // goes down the eWeLink path.
            val subDevice = serviceHub.getZigbeeProxyService()?.getSubDeviceByDeviceId(deviceId)
            val isZigbeeSubDevice = subDevice != null
            Logger.i(TAG, "handleDeviceMatterSync $deviceId isZigbeeSubDevice=$isZigbeeSubDevice")
            val isSuccess = if (subDevice != null) {
                handleZigbeeDeviceMatterSync(subDevice, isSyncMatter)
            } else {
                // An entity passed in by the caller is used before any repository lookup, which
                // lets the deletion path unsync a device it already holds.
                handleEwelinkDeviceMatterSync(deviceEntity ?: MatterBridgeService.getDeviceRepository().getDeviceById(deviceId)
                    ?: throw IllegalStateException("找不到设备 $deviceId"), isSyncMatter)
            }
            // Turning a false result into an exception sends it to the catch below, so the
            // related-device store is only updated after a successful publish.
            if (!isSuccess) {
                throw IllegalStateException("$deviceId Mqtt 失败")
            }
            // 存储相关设备
            if (isSyncMatter) {
                // The isZigbeeSubDevice flag is stored with the relation.
                RelatedDevicesManager.getInstance(
                    MatterBridgeService.applicationContext
                ).addRelateDevice(deviceId, isZigbeeSubDevice)
            } else {
                RelatedDevicesManager.getInstance(
                    MatterBridgeService.applicationContext
                ).removeRelateDevice(deviceId)
            }
            Logger.i(TAG, "handleDeviceMatterSync Success: $deviceId isSyncMatter=$isSyncMatter")
            // Only true can reach this line, because a false result has already thrown above.
            isSuccess
        } catch (e: Exception) {
            Logger.e(TAG, "handleDeviceMatterSync Fail: $e")
            false
        }
    }

    /**
     * 检查 Zigbee 子设备是否支持同步到 Matter Bridge
     * 上报其状态给 matter-bridge 判断是否支持
     */
    suspend fun checkZigbeeDeviceMatterSyncSupport(subDevice: SubDevice) {
        // The current relation state is passed as isSyncMatter, so the report repeats whether the
        // device is already synced rather than changing it.
        try {
            val deviceId = subDevice.deviceid
            val mac = subDevice.mac
            val information = getZigbeeDeviceInformation(subDevice,
                RelatedDevicesManager.getInstance(
                    MatterBridgeService.applicationContext
                ).isDeviceRelated(deviceId)
            )
            // A successful publish is taken as the bridge's confirmation of support.
            val isSytemSupports = sendBridgeDeviceInformation(mac, information)
            Logger.i(TAG,
                "子设备 $deviceId ${if (!isSytemSupports) "不" else ""}支持同步到 Matter"
            )
            // Support is only ever added here. A failed check leaves any earlier entry untouched.
            if (isSytemSupports) {
                SupportMatterSubDevicesManager.getInstance(
                    MatterBridgeService.applicationContext
                ).addSupportMatterSubDevice(deviceId)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "检查 Zigbee 子设备是否支持同步到 Matter 时异常：$e")
        }

    }

    /**
     * 批量检查 Zigbee 子设备是否支持同步到 Matter Bridge
     * 上报其状态给 matter-bridge 判断是否支持
     */
    suspend fun checkOwnZigbeeDevicesMatterSyncSupport(): Unit = coroutineScope {
        val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
        // Sub-devices are checked one at a time, and nothing runs when the proxy service is
        // unavailable. Only sub-devices whose uiBelongType is SELF are sent.
        serviceHub.getZigbeeProxyService()?.subDevices?.forEach { subDevice ->
            // 必须是自己设备才发（共享设备不处理）
            if (subDevice.uiBelongType == UiBelongType.SELF) {
                checkZigbeeDeviceMatterSyncSupport(subDevice)
            }
        }
    }

    /** 设置（设备列表）变动订阅 */
    internal var _devicesChangedSubscribeCallback: ISubscribeCallback? = null

    internal val _devicesChangedMutex = Mutex()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the collection can be
     * relaunched after a failure.
     */
    internal val _scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 设备列表变化的协程 */
    private var _devicesChangedJob : Job? = null

    /**
     * 启动非子设备列表变化监听
     */
    fun startNonSubDevicesChangedCollection() {
        try {
            // The earlier job is cancelled and the earlier subscription destroyed before the new
            // launch, so a repeated start does not leave the old collection running.
            _devicesChangedJob?.cancel()
            try {
                _devicesChangedSubscribeCallback?.destroy()
            } catch (e: Exception) {
                Logger.e(TAG, " _devicesChangedSubscribeCallback destroy Fail: $e")
            }
            // The job is stored so that a later start or stop can cancel it.
            _devicesChangedJob = _scope.launch {
                devicesChangedCollection()
            }
            Logger.i(TAG, "开启非子设备列表变化监听成功")
        } catch (e: Exception) {
            Logger.i(TAG, "开启非子设备列表变化监听失败：$e")
        }
    }

    /**
     * 停止非子设备列表变化监听
     */
     fun stopNonSubDevicesChangedCollection() {
        Logger.i(TAG, "停止非子设备列表变化监听")
        try {
            // The job is cancelled before the subscription callback is destroyed, and both
            // references are cleared so a later start begins fresh.
            _devicesChangedJob?.cancel()
            _devicesChangedJob = null
            _devicesChangedSubscribeCallback?.destroy()
            _devicesChangedSubscribeCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "停止非子设备列表变化监听异常：${e.message}")
        }
    }

    /**
     * 根据 uiId 获取对应的 Converter，并获得 DeviceInformation
     * @param deviceEntity 套壳推送 Matter 的设备
     * @param isSyncMatter 是否是《同步/取消同步到 Matter》
     */
    private suspend fun getEwelinkDeviceInformation(
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): BridgeDeviceInformation? {
        // The uiid selects the converter, which builds the information and embeds the sync flag.
        try {
            val deviceId = deviceEntity.deviceId
            val uiId = deviceEntity.uiId
            val converter = UIIDConverterConfig.getConverter(uiId)
            // A missing converter is thrown here and caught below, so the caller receives null.
            if (converter == null) throw IllegalStateException("找不到设备 $deviceId 的 Converter：uiid=$uiId")
            return converter.convertDeviceEntityToMqttInformation(deviceEntity, isSyncMatter)
        } catch (e: Exception) {
            Logger.e(TAG, "getEwelinkDeviceInformation Fail: $e")
            return null
        }
    }

    /**
     * 根据 zigbee 传过来的 msg 组装 DeviceInformation
     */
    private suspend fun getZigbeeDeviceInformation(subDevice: SubDevice, isSyncMatter: Boolean): BridgeDeviceInformation {
        // The serial number, firmware, category, manufacturer, model, link layer, count and
        // capabilities all come from the sub-device's raw message.
        val msg = subDevice.rawMessage
        val deviceId = subDevice.deviceid
        val uiId = subDevice.uiid
        val deviceRepository = MatterBridgeService.getDeviceRepository()
        // 查找设备
        val subDeviceEntity = deviceRepository.getDeviceById(deviceId)
        val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
        val zigbeeProxyService = serviceHub.getZigbeeProxyService()
        val defaultEnName = zigbeeProxyService?.getZigbeeDefaultEnName(uiId)
        val defaultZhName = zigbeeProxyService?.getZigbeeDefaultZhName(uiId)
        // 默认名称
        val manufacturer = msg.manufacturer
        val displayCategory = msg.displayCategory
        // The two strings are joined with no separator, so Acme and light become Acmelight.
        val defaultName = manufacturer + displayCategory
        // 名称
        val deviceName = subDeviceEntity?.name
        // Name priority runs as follows: the stored device name, then the proxy's default name for
        // that language, then the manufacturer-plus-category default. With no stored name and no
        // proxy service, both names are Acmelight.
        val nameEn = deviceName ?: defaultEnName ?: defaultName
        // The arguments below are positional, so their order must match the
        // BridgeDeviceInformation constructor.
        val nameZh = deviceName ?: defaultZhName ?: defaultName
        // 组装
        return BridgeDeviceInformation(
            // 基本信息
            nameZh, // 中文
            nameEn, // 英文
            deviceName,
            DeviceType.Zigbee.value,
            msg.serialNumber, // 序列号
            msg.firmwareVersion, // 版本
            msg.displayCategory,
            msg.manufacturer, // 厂商
            msg.model, // 型号
            msg.linkLayerType,
            msg.count, // 次数
            msg.capabilities, // capabilities
            isSyncMatter
        )
    }

    /**
     * 处理设备删除后的副作用
     * @param deviceId 被删除的设备 Id
     * @param deletedDeviceEntity 已删除设备数据本地
     */
    suspend fun handleDeviceDeletedEffect(deviceId: String, deletedDeviceEntity: DeviceEntity? = null) {
        // The support entry is removed for every deleted device, but an unsync is only sent for
        // devices recorded as related.
        Logger.i(TAG, "删除设备 $deviceId，处理副作用：deletedDeviceEntity=$deletedDeviceEntity")
        val supportMatterSubDevicesManager = SupportMatterSubDevicesManager.getInstance(MatterBridgeService.applicationContext)
        val relatedDevicesManager = RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext)
        // 移除存储支持
        supportMatterSubDevicesManager.removeSupportMatterSubDevice(deviceId)
        // 若没有同步源设备，不处理
        if (!relatedDevicesManager.isDeviceRelated(deviceId)) {
            // The relation record is removed before the unsync publish runs. Passing
            // deletedDeviceEntity then lets the eWeLink path build information from it instead of
            // a repository lookup.
            return
        }
        // 否则移除存储
        relatedDevicesManager.removeRelateDevice(deviceId)
        // 并取消同步
        handleDeviceMatterSync(deviceId, false, deletedDeviceEntity)
    }

    fun destroy() {
        Logger.i(TAG, "销毁 Matter 设备管理类")
        // Destroying only stops the device-list collection. Related and support records are left
        // as they are.
        stopNonSubDevicesChangedCollection()
    }
}
