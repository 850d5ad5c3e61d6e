/*
 * Keeps the in-memory cache of Zigbee sub-devices keyed by MAC and drives their life cycle: adding
 * a device after it joins, rebuilding it from the database when an information message arrives,
 * reading and writing its state, and cleaning up after it leaves. Requests in the websocket
 * parameter format are converted into MQTT topics and published, and MQTT status messages are
 * converted back, then stored in DeviceStatusManager and reported over the websocket. A per-MAC
 * mutex makes addDevice, processInformation and deviceStatusUpdate for the same MAC run one at a
 * time. Status messages that arrive before a device is cached are held in updateStatusCache and
 * merged in once the device is created or recovered. ReportLimiter links an outgoing control
 * request to the device's echoed status so each change is reported once.
 */
package com.galrenex.zigbee.device

import android.util.Log
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.adapter.ThermostatRemoteSourceLinkageAdapter
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.ControlSource
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.ThrottleReporter
import com.galrenex.common.protocol.functions.ThrottleRulesFunction
import com.galrenex.common.protocol.manager.ThresholdCrossingManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.ZigbeeService
import com.galrenex.zigbee.ZigbeeWebSocketManager
import com.galrenex.zigbee.deleteDeviceFormScreenList
import com.galrenex.zigbee.getDefaultName
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageManager
import com.galrenex.zigbee.device.settings2feature_support.FeatureSupportTransformerManager
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager

/**
 * Singleton state holder; every map here is shared by all callers, so entries written by one flow
 * (add, information, status) are read by the others.
 */
object ZigbeeDeviceManager {

    // 子设备缓存，更新读取统一走它
    // key: mac, value: SubDevice
    private val subDeviceMap: MutableMap<String, SubDevice> = ConcurrentHashMap()

    /**
     * 设备添加完成前先到达的状态缓存
     */
    val updateStatusCache = ConcurrentHashMap<String, MutableMap<String, UpdateStatus>>()

    // 每设备互斥锁（key: deviceMac）
    private val deviceMutexMap = ConcurrentHashMap<String, Mutex>()
    /**
     * ConcurrentHashMap.getOrPut puts a new Mutex only if no entry exists yet, so all callers for
     * one MAC share the same lock. Entries stay in the map after the device leaves.
     */
    private fun getDeviceMutex(mac: String): Mutex = deviceMutexMap.getOrPut(mac) { Mutex() }

    /**
     * Short alias used for device registration and reporting calls below.
     */
    private val reporter = ZigbeeDeviceReporter

    /**
     * Linear scan over the cached devices by deviceid; true only if a cached SubDevice has exactly
     * this id.
     */
    fun isLocalZigbeeDevice(deviceid: String): Boolean {
        return null != subDeviceMap.values.find {
            it.deviceid == deviceid
        }
    }

    /**
     * Direct lookup by MAC, the map key; lookups by deviceid have to scan the values instead.
     */
    fun getZigbeeDeviceByDeviceMac(deviceMac: String?): SubDevice? {
        return subDeviceMap[deviceMac]
    }

    /**
     * Returns the live concurrent map itself, typed as read-only, so callers see later adds and
     * removals rather than a snapshot.
     */
    fun getZigbeeDeviceMap(): Map<String, SubDevice> {
        return subDeviceMap
    }

    /**
     * 更新子设备缓存
     */
    fun updateSubDevice(mac: String, subDevice: SubDevice) {
        // Replaces the whole entry for the MAC; there is no field-level merge with the previous
        // SubDevice.
        Logger.d("ZigbeeManager", "更新 subDevice > $subDevice")
        subDeviceMap[mac] = subDevice
    }

    fun getSubDeviceByDeviceid(deviceid: String?): SubDevice? {
        println("ZigbeeManager subDeviceMap $subDeviceMap")
        // First cached device whose deviceid equals the argument, or null when none matches.
        val res = subDeviceMap.values.find {
            it.deviceid == deviceid
        }
        println("ZigbeeManager 寻找的 res $res")
        return res
    }

    /**
     * 判断子设备是否支持传入的功能
     */
    fun subDeviceSupportsCapability(deviceId: String?, capability: String?): Boolean {
        val subDevice = getSubDeviceByDeviceid(deviceId)
        // False when the device, its raw message or its capability list is missing, as well as
        // when no capability name matches.
        return subDevice?.rawMessage?.capabilities?.any {
            it.capability == capability
        } ?: false
    }

    /**
     * 读设备状态
     */
    suspend fun handleReadRequest(
        deviceid: String?,
        websocketParams: Map<String, Any?>?,
        serverMessage: Map<String, Any?>? = null
    ): Map<String, Any?>? {
        // Read flow: find the device, convert the websocket query into one MQTT topic, publish it,
        // then convert the reply back into websocket properties.
        val subDevice = subDeviceMap.values.find { it.deviceid == deviceid }

        if (null == subDevice) {
            Logger.d("ZigbeeManager", "未找到设备 $deviceid")
            return null
        }

        // An empty topic from the conversion means the request has no MQTT mapping for this uiid,
        // which is checked next.
        val (topic, params) = transformWebSocket2Mqtt(subDevice, websocketParams as Map<String, Any>)

        if (topic.isEmpty()) {
            Logger.d("ZigbeeManager", " handleReadRequest ${subDevice.deviceid}_${subDevice.uiid}长连接协议不合法，无法转换出 topic $websocketParams")
            return null
        }

        // The third argument, 10 * 1000, is passed only on this read path; the write paths below
        // publish with two arguments.
        val resp = ZigbeeManager.mqttManager.publish(
            topic,
            Gson().toJson(params),
            10 * 1000
        )

        // A null response gives null to the caller, with no error envelope even when serverMessage
        // is present.
        if (null == resp) return null

        // With a server request the failure is answered with error 400, echoing its sequence and
        // apikey so the reply can be matched; without one the caller just gets null.
        if (0 != resp.error) {
            return if (serverMessage != null) {
                // Both fields are cast to String, so serverMessage must carry sequence and apikey
                // as strings.
                val sequence = serverMessage["sequence"] as String
                val apikey = serverMessage["apikey"] as String
                mapOf(
                    "sequence" to sequence,
                    "apikey" to apikey,
                    "deviceid" to deviceid,
                    "error" to 400,
                )
            } else {
                null
            }
        }
        // The reply must carry a topic and a map config; otherwise the read yields null.
        val iTopic = resp.topic ?: return null
        val config = resp.config
        if(config !is Map<*, *>) return null

        val statusUpdatedMap = mutableMapOf<String, UpdateStatus>()
        // The reply is wrapped as a one-entry UpdateStatus map keyed by its topic, the same shape
        // the status cache uses, so the shared read transformer can handle it. A missing sequence
        // or clientId becomes the text "null" through toString.
        statusUpdatedMap[iTopic] = UpdateStatus(
            subDevice.mac,
            iTopic,
            resp.data as Map<String, Any>, // 已经是 Map，无需再次解析
            MqttMessageConfig(
                sequence = config["sequence"].toString(),
                clientId = config["clientId"].toString()
            )
        )

        // The converted websocket properties become the config of the reply.
        val res = transformMqttRead2WebSocket(statusUpdatedMap)

        // Error 0 marks success; sequence and apikey are added only when answering a server
        // request.
        return if (serverMessage != null){
            val sequence = serverMessage["sequence"] as String
            val apikey = serverMessage["apikey"] as String
            mapOf(
                "config" to res,
                "sequence" to sequence,
                "apikey" to apikey,
                "deviceid" to deviceid,
                "error" to 0
            )
        }else{
            // Local reads get the same reply without sequence and apikey.
            mapOf(
                "config" to res,
                "deviceid" to deviceid,
                "error" to 0
            )
        }
    }

    /**
     * 写设备状态
     * @param controlSource 控制来源
     */
    private suspend fun handleUpdateRequest(subDevice: SubDevice, websocketParams: Map<String, Any>, controlSource: ControlSource): MqttResponse? {
        // A non-empty list means the params need several MQTT messages; null or empty means one
        // topic. Control source picks the report mode: UI gives AggregateReport with no trigger,
        // LocalSceneTime gives AggregateReport with its trigger code, and WebSocket gives
        // SuppressOnly.
        val topicParamsList = checkTransformWebSocket2MqttList(subDevice, websocketParams)
        
        // 根据控制来源确定上报模式和定时器类型
        val (mode, triggerType) = when (controlSource) {
            is ControlSource.UI -> Pair(ReportLimiter.Mode.AggregateReport, null)
            is ControlSource.LocalSceneTime -> Pair(ReportLimiter.Mode.AggregateReport, controlSource.triggerType?.code)
            is ControlSource.WebSocket -> Pair(ReportLimiter.Mode.SuppressOnly, null)
        }
        
        // 开始主动控制上报限制
        val reportId: Long
        // In both branches ReportLimiter.startAggregate runs before publishing. The device's
        // echoed status can then be matched by ReportLimiter in deviceStatusUpdate while the
        // publish is pending.
        val resp = if(topicParamsList == null || topicParamsList.isEmpty()){
            // 获取主动控制命令
            val (topic,params) = transformWebSocket2Mqtt(subDevice, websocketParams)
            // Returning here happens before startAggregate, so there is no limiter entry to
            // discard.
            if (topic.isEmpty()) {
                Logger.d("ZigbeeManager", " handleUpdateRequest ${subDevice.deviceid}_${subDevice.uiid}长连接协议不合法，无法转换出 topic $websocketParams")
                return null
            }
            // Logs the converted single topic and params before the limiter entry is created and
            // the message is published.
            Log.d("ZigbeeManager","转换出的MQTT协议：topic=$topic | params=$params")

            // 开始主动控制上报限制
            reportId = ReportLimiter.startAggregate(subDevice, triggerType, websocketParams, mode, listOf(topic))

            // 处理单个topic
            ZigbeeManager.mqttManager.publish(
                topic,
                Gson().toJson(params)
            )
        } else {
            // 开始主动控制上报限制
            val topicList = topicParamsList.map { it.topic }
            // All topics of the batch are registered under one reportId before any of them is
            // published.
            reportId = ReportLimiter.startAggregate(subDevice, triggerType, websocketParams, mode, topicList)

            // Logs the full topic and params list that mapRequestDeviceStatusChange will publish
            // one by one.
            Logger.d("ZigbeeManager","参数包含多次请求的字段: $topicParamsList")
            // 处理多个topic
            mapRequestDeviceStatusChange(topicParamsList)
        }

        // Logs the single publish reply or the reply chosen from the batch.
        Log.d("ZigbeeManager","resp: $resp")
        // Whatever the result, the limiter entry started above must be either completed or
        // discarded.
        if (null != resp) {
            // 如果请求失败，清除主动控制上报限制
            if(0 != resp.error ){
                //清除主动控制上报限制
                ReportLimiter.discard(subDevice.mac, reportId)
                // A failed publish drops the limiter entry so later status messages are not held
                // back, and the failed response is returned unchanged.
                return  resp
            }

            // UI 等订阅消息，等 mqtt 返回结果后上报 websocket 消息
            if (reportId != -1L) {
                // reportId other than -1 means the limiter is tracking this request, so reporting
                // is left to it; the response topic is passed on and must be non-null. With -1 the
                // state is written here, unless NO_SAVE_DB is true.
                ReportLimiter.noteUpdateResult(subDevice.mac, resp.topic!!)
            } else if (websocketParams["NO_SAVE_DB"] != true) {
                // 执行 ReportLimiter 中的上报策略
                when (mode) {
                    ReportLimiter.Mode.AggregateReport -> { // 对于主动控制且有聚合上报需要的，直接聚合上报
                        // Copy of the request params so the trigger type can be added without
                        // changing the caller's map.
                        val aggregateWP = websocketParams.toMutableMap()
                        //有定时来源信息时，更新到参数中
                        triggerType?.let {
                            // Only a LocalSceneTime source with a trigger code adds triggerType,
                            // so the report carries where the change came from.
                            aggregateWP["triggerType"] = it
                        }
                        // Updates local state and reports it over the websocket if connected.
                        updateDeviceStatusAndReport(subDevice.deviceid, aggregateWP)
                    }
                    ReportLimiter.Mode.SuppressOnly -> { // 对于主动控制且无聚合上报需要的，只更新本地状态
                        // SuppressOnly writes local state but sends no websocket report.
                        DeviceStatusManager.updateStatusProperties(subDevice.deviceid, websocketParams)
                    }
                }
            }
        } else {
            // Logs that the limiter entry is dropped because publishing returned no response.
            Log.d("ZigbeeManager","ReportLimiter 移除主动控制上报限制: ")
            //清除主动控制上报限制
            ReportLimiter.discard(subDevice.mac, reportId)
            // No response at all is treated as failure: the limiter entry is dropped and null is
            // returned.
            return null
        }
        // The successful response goes back to requestDeviceStatusChange.
        return resp

    }

    /**
     * 控制设备状态改变
     */
    suspend fun requestDeviceStatusChange(deviceid: String?, websocketParams: Map<String, Any?>?, controlSource: ControlSource): MqttResponse? {
        // Public write entry point; it only resolves deviceid to a cached device and delegates.
        Logger.d("ZigbeeManager", "控制 Zigbee 状态改变 > $deviceid > $websocketParams")

        // Devices not yet in the cache, such as ones still being added, cannot be controlled and
        // yield null.
        val subDevice = subDeviceMap.values.find { it.deviceid == deviceid }
        if (null == subDevice) {
            Logger.d("ZigbeeManager", "未找到设备 $deviceid")
            return null
        }

        // Unchecked cast: null values in the params are passed through as they are.
        val res = handleUpdateRequest(subDevice, websocketParams as Map<String, Any>, controlSource)
        // Logs the response returned to the caller, which is null when the device is missing or
        // publishing fails.
        Logger.d("ZigbeeManager", "控制 Zigbee 状态结果 > $res")
        // Returns the response, or null on any failure path.
        return res
    }

    /**
     * 添加子设备
     */
    suspend fun addDevice(message: DeviceInfoMsg): Boolean {
        // The serial number is the MAC key, so adding shares the lock with processInformation and
        // deviceStatusUpdate for that device.
        val macMutex = getDeviceMutex(message.serialNumber)
        macMutex.withLock {
            // withLock is inline, so this return leaves addDevice and releases the lock.
            return addDeviceLocked(message)
        }
    }

    /**
     * 添加子设备
     */
    private suspend fun addDeviceLocked(message: DeviceInfoMsg): Boolean {
        // Any exception in the steps below makes the add fail with false instead of escaping to
        // the caller.
        try {
            Logger.d("ZigbeeManager", "根据入网信息找 uiid $message")
            // Without a matching profile there is no uiid, and nothing is registered or cached.
            val profileFromZigbee = getProfileFromZigbee(message)
            if (profileFromZigbee == null) {
                Logger.d("ZigbeeManager", "没从入网信息找到 uiid $message")
                return false
            }
            // Logs the profile whose uiid drives naming, registration and the initial params.
            Logger.d("ZigbeeManager", "找到配置表的 Profile $profileFromZigbee")
            // The uiid from the profile selects the device protocol used by all the later steps.
            val uiid = profileFromZigbee.uiid

            // 注册 did
            Logger.d("ZigbeeManager", "注册 deviceid $message")
            // The default name comes from uiid, manufacturer and model; the same name is used for
            // registration and for the cached SubDevice.
            val deviceName = getDefaultName(uiid, message.manufacturer, message.model)
            // The deviceid returned by registration keys the database row and all status updates
            // for this device.
            val deviceid = reporter.registerDID(uiid, message, deviceName)

            // 存储 deviceid 等信息
            Logger.d("ZigbeeManager", "存储设备 $deviceid 信息")
            // The SubDevice is cached before makeThing because makeThing reads its name. Status
            // messages blocked on this MAC's lock will find it once the lock is released.
            val subDevice = SubDevice(deviceid, uiid, message.serialNumber, message, deviceName)
            subDeviceMap[message.serialNumber] = subDevice
            // Also adds the device to ZigbeeManager's searching cache; deviceLeft removes it from
            // there.
            ZigbeeManager.addSearchingCache(subDevice)

            // 序列化设备数据
            Logger.d("ZigbeeManager", "序列化设备数据 $deviceid")
            // Saves the database row and builds the initial state, merging any statuses cached
            // before the add.
            var params = makeThing(uiid, deviceid, message, subDevice)

            // 按 uiid 补充初始上报参数
            params = getReportInitWebSocketByUiId(params, uiid, message)

            // 第三方厂商的长连接参数
            getThirdPartyVendorWebsocketParams(message)?.let {
                // Vendor params are added last, so on a key clash they replace the uiid-based
                // values.
                params = params + it
            }

            // Logs the final initial params before they are synced.
            Logger.d("ZigbeeManager", "上报初始 params $params")
            // Sends the merged initial state for the new deviceid.
            reporter.syncSubDevicesStatus(deviceid, params)
            // With no old device, every supported capability setting is reported as new.
            checkCapabilitySettingsChange(message, null)

            // 主动检查设备的功能Settings支持变化
            FeatureSupportTransformerManager.checkSettingsFeatureSupportChange(subDevice, message.capabilities, true)

            // 推送更新至屏的列表
            reporter.reportScreenList1(listOf(deviceid))
            // True only if every step above completed without an exception.
            return true
        } catch (e: Exception) {
            // Logs the exception message; nothing cached before the failure is rolled back here.
            Logger.e("ZigbeeManager", "添加设备失败${e.message}")
            return false
        }
    }

    /**
     * 序列化设备并初始化上报
     */
    private suspend fun serializeDeviceAndReport(message: DeviceInfoMsg): SubDevice? {
        // Returns the SubDevice that was cached before this message, or null on a first
        // information after start-up or on failure; processInformation uses this to compare
        // settings.
        Logger.d("ZigbeeManager", "information 消息到达: $message")
        val mac = message.serialNumber
        // Already cached means the device was added or recovered earlier in this run.
        val hasSubDevice = subDeviceMap.containsKey(mac)
        // Devices already cached only get their raw message replaced and a firmware-version check.
        if (hasSubDevice) {
            Logger.d("ZigbeeManager", "非首次启动的 information")
            // The second read can still miss if the entry is removed between the two lookups; that
            // case returns null.
            val subDevice = subDeviceMap[mac]
            if (null == subDevice) {
                Logger.e("ZigbeeManager", "异常，运行时 information 的设备竟然没在本地设备数据中")
                return null
            }
            // copy keeps deviceid, uiid and name and replaces only the raw message.
            val newSubDevice = subDevice.copy(rawMessage = message)
            Logger.d("ZigbeeManager", "更新 subDevice > $newSubDevice")
            subDeviceMap[mac] = newSubDevice
            val info = message.firmwareVersion
            // If the stored fwVersion equals the reported one, nothing is written or reported, and
            // the old device is still returned.
            val curFwVer = DeviceStatusManager.getStatusProperty(newSubDevice.deviceid, "fwVersion")
            if(info == curFwVer) return subDevice

            // The local fwVersion is updated even when the websocket is down, so a later equal
            // version will not be reported.
            DeviceStatusManager.updateStatusProperty(newSubDevice.deviceid, "fwVersion", info)

            // 固件版本发生变更,上报同步云端
            if (ServiceManager.webSocketService?.isConnected() != true) {
                return subDevice
            }
            // 上报固件版本号
            ServiceManager.webSocketService?.reportDeviceMessage(
                newSubDevice.deviceid,
                IWebSocketService.ReportType.Update,
                mapOf("fwVersion" to info)
            ) ?: return subDevice
            // Every path for a cached device returns the old SubDevice, not the updated copy.
            return subDevice
        }
        // Device is not in memory yet, so it is rebuilt from its database row.
        Logger.d("ZigbeeManager", "首次启动的 information")
        // Needs the service's application context to open the device repository.
        val deviceRepository = DeviceRepository.getInstance(ZigbeeService.applicationContext!!)
        val deviceEntity = deviceRepository.getZigbeeDeviceByMac(mac)
        Logger.d("ZigbeeManager", "information 找到的 deviceEntity >  : $deviceEntity")
        // A MAC with no database row is not added to the cache.
        if (null == deviceEntity) {
            Logger.w("ZigbeeManager", " information 的信息竟然没在数据库里，有异常！")
            return null
        }
        // The row supplies uiid and deviceid; the name is not set on this SubDevice.
        val uiid = deviceEntity.uiId
        val deviceid = deviceEntity.deviceId
        // The rebuilt device takes the current information message as its raw message.
        val subDevice = SubDevice(deviceid, uiid, mac, message)
        Logger.d("ZigbeeManager", "information 创建的 subDevice >  : $subDevice")
        // Cached before recovery so recoverThingStatusAndCheckOnlineReport can find it by
        // deviceid.
        subDeviceMap[mac] = subDevice

        // true from onSubDeviceReady means the device was waiting for deletion and has been
        // deleted, so recovery and reporting are skipped.
        val needSkip = ZigbeeWebSocketManager.onSubDeviceReady(mac)
        if (needSkip){
            Logger.d("ZigbeeManager", "信息到达但该设备已在待删除队列并完成删除，跳过恢复与上报")
            return null
        }

        // 恢复设备状态并判断是否上报在线
        val (status, online) = recoverThingStatusAndCheckOnlineReport(deviceEntity.deviceId, message)
        // Logs the recovered state and online flag before the connection check.
        Logger.d("ZigbeeManager", "information 初始化设备状态 >  : $status - $online")
        // Local state is already recovered; only the reports depend on the connection.
        if (ServiceManager.webSocketService?.isConnected() != true) {
            return null
        }
        // Logs that the online flag and the recovered state are about to be reported.
        Logger.d("ZigbeeManager", "information 上报在线、初始状态")
        // The online flag is reported even when no state was recovered.
        reporter.reportZigbeeOnline(subDevice, online)
        // 上报初始状态
        if (status.isEmpty()) return null
        // The initial state goes out as an update message for the device.
        ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid,
            IWebSocketService.ReportType.Update,
            status
        ) ?: return null
        // A first information always yields null, so processInformation treats the device as
        // having no previous settings.
        return null
    }

    /**
     * Handles an information message under the device lock, so it cannot interleave with addDevice
     * or status updates for the same MAC.
     */
    suspend fun processInformation(message: DeviceInfoMsg) {
        val macMutex = getDeviceMutex(message.serialNumber)
        macMutex.withLock {
            // 序列化设备并上报
            val oldSubDevice = serializeDeviceAndReport(message)

            // 检查个性化配置项
            checkCapabilitySettingsChange(message, oldSubDevice)

            // Read after serializing so it holds the entry with the new raw message.
            val newSubDevice = subDeviceMap[message.serialNumber]
            // 主动检查设备的功能Settings支持变化
            if(null != oldSubDevice && null != newSubDevice){
                // Only runs when a previous device existed and is still cached, so a first
                // information does not trigger the feature check.
                FeatureSupportTransformerManager.checkSettingsFeatureSupportChange(newSubDevice, message.capabilities)
            }
        }

    }

    /**
     * 设备离网
     */
    suspend fun deviceLeft(mac: String?) {
        // Runs without the per-MAC lock, so it can overlap a status update for the same device.
        val subDevice = subDeviceMap[mac]
        if (null == subDevice) {
            Logger.d("ZigbeeManager", "子设备还没完成添加流程就主动上报了离网")
            return
        }

        // 清理节流计算相关数据
        ThrottleReporter.remove(subDevice.deviceid)

        // 删除数据库中的设备信息
        val deviceRepository = DeviceRepository.getInstance(ZigbeeService.applicationContext!!)
        // Removes the database row by deviceid before the in-memory state is cleared.
        deviceRepository.deleteDeviceById(subDevice.deviceid)

        // Drops the device's state from DeviceStatusManager.
        DeviceStatusManager.removeDevice(subDevice.deviceid)

        // Passes the deletion to BindingRelationManager before the remaining cleanup.
        BindingRelationManager.handleBindingRelationsEffectByDeleted(subDevice.deviceid)

        // withContext returns only after the launcher and any coroutine it starts in this scope
        // finish, so the cache entry below is removed afterwards.
        withContext(Dispatchers.IO){
            // Runs the launcher in the IO dispatcher scope created by withContext.
            DeviceLeftLauncher(subDevice)(this)
        }

        // 清除设备缓存
        subDeviceMap.remove(mac)

        // 清除搜索的缓存
        ZigbeeManager.deleteSearchingCache(subDevice)

        // 清理功能Settings支持变更的缓存
        FeatureSupportTransformerManager.removeCacheByDeviceId(subDevice.deviceid)

        // 遥控联动功能：清理缓存
        RemoteCapabilityLinkageManager.clearCache(mac)

        // Removal through the reporter is keyed by deviceid, not MAC.
        reporter.deleteSubDevice(subDevice.deviceid)
        // 同步刷新屏列表
        deleteDeviceFormScreenList(subDevice.deviceid)
        // 清理这个设备关联的本地倒计时
        val repositroy = LocalSceneRepository.getInstance(ZigbeeService.applicationContext!!)
        // Deletes local scenes whose related id contains deviceid followed by "_timer_".
        repositroy.deleteScenesByRelatedIdContains(subDevice.deviceid + "_timer_")

        // 安防模块：处理设备删除的联动影响
        SecurityManager.getInstance(ZigbeeService.applicationContext!!).handleDeviceDeletedEffect(subDevice.deviceid)

        (UIIDCommonConfig.createProtocol(subDevice.uiid) as? LocalFunction)?.clearLocalData(subDevice.deviceid)

        // Event listeners are told the device list changed, tagged with deviceLeft.
        ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.DeviceListChanged("deviceLeft"))

        // Clears threshold state whose keys start with the deviceid.
        ThresholdCrossingManager.clearByPrefix(subDevice.deviceid)
    }

    /**
     * 设备状态变更
     */
    suspend fun deviceStatusUpdate(msg: Map<String, Any>, deviceMac: String, topic: String, config: MqttMessageConfig) {
        // All status messages for one MAC are handled one at a time and also wait for an add or
        // information in progress.
        val macMutex = getDeviceMutex(deviceMac)
        macMutex.withLock {
            val subDevice = subDeviceMap[deviceMac]

            val updateStatus = UpdateStatus(deviceMac, topic, msg, config)
            // The early status is kept per topic, so two messages on the same topic before the add
            // leave only the second one.
            if (null == subDevice) {
                Logger.d("ZigbeeManager", "还未完成添加设备流程，状态改变的 topic 先到达，缓存状态等创建完设备数据时再更新。")
                val statusMap = updateStatusCache[deviceMac] ?: mutableMapOf()
                statusMap[topic] = updateStatus
                // Writing the map back covers the case where none existed for this MAC.
                updateStatusCache[deviceMac] = statusMap
                return
            }

            // 检查主动控制的聚合上报状态
            if (ReportLimiter.isActive(deviceMac)) {
                // 聚合上报状态中，收到主动控制的报文则不再处理
                val accepted = ReportLimiter.acceptUpdated(deviceMac, topic, msg, config)
                // A message taken by ReportLimiter belongs to a pending control request and is
                // reported by the limiter, not here.
                if (accepted) {
                    Logger.d("ZigbeeManager", "ReportLimiter: 主动控制还未响应，不需要处理")
                    return
                }
            }
            // Duplicate passive messages are compared by the map's string form.
            val msgStr = msg.toString()
            // A repeated passive message on this topic is dropped before any state or report work.
            if (ReportLimiter.shouldFilterPassiveUpdate(deviceMac, topic, msgStr)) {
                Logger.d("ZigbeeManager", "ReportLimiter: 过滤重复的updated消息 - $topic")
                return
            }

            // 转换出 websocket 协议的属性
            val wsParams = transformMqtt2WebSocket(mutableMapOf(topic to updateStatus))
            // 更新最后状态时间戳
            DeviceStatusManager.updateStatusProperty(subDevice.deviceid, "lastReportedAt", System.currentTimeMillis())
            // 处理额外的 websocket 上报
            reporter.reportExtraWebsocketMessage(subDevice, updateStatus)
            // 如果是上下线变更（availability），单独处理
            if (topic.contains("availability")) {
                // An availability topic is expected to map to a Boolean online value; it skips
                // throttling and the linkage checks.
                val online = wsParams["online"] as Boolean
                // The online flag is written to DeviceStatusManager before it is reported.
                DeviceStatusManager.updateDeviceStatus(subDevice.deviceid, online)
                // 上报设备上下线
                reporter.reportZigbeeOnline(subDevice, online)
                return
            }
            // Topics the transformer does not handle give an empty map and end here.
            if (wsParams.isEmpty()) {
                Logger.d("ZigbeeManager", "还未处理该 topic > $topic")
                return
            }
            // 判断是否需要抑制本地处理的ZigBee设备
            if(ReportLimiter.shouldSuppress(deviceMac, topic)){ //被抑制时只更新状态
                // The converted properties are written locally without a websocket report.
                DeviceStatusManager.updateStatusProperties(subDevice.deviceid, wsParams)
                return
            }

            // 获取功能的上报节流规则
            val zigbeeProtocol = UIIDCommonConfig.createProtocol(subDevice.uiid) as? ThrottleRulesFunction
            // Each rule pairs a set of property keys with a delay duration.
            val throttleRules = zigbeeProtocol?.getDelayReportGroups() ?: emptyList()

            // 分组：将参数分为两组，一组延迟上报，一组直接上报
            val excludedParams = throttleRules.flatMap { it.first }.toSet()
            val normalParams = wsParams.filter { it.key !in excludedParams }.toMutableMap()

            // 上报直接上报的属性（如果需要）
            Logger.d("ZigbeeManager", "准备上报" + subDevice.deviceid + "状态到云端，delayParams：$throttleRules normalParams：$normalParams ")
            // ThrottleReporter decides per device whether the direct properties are reported now
            // or only stored.
            if (normalParams.isNotEmpty()) {
                // The nullable protocol is passed through, so devices without throttle rules are
                // still checked here.
                val needReport = ThrottleReporter.shouldReport(subDevice.deviceid, zigbeeProtocol,normalParams)
                Logger.d("ZigbeeManager", "needReport：$needReport ")
                if (needReport) {
                    // A DeviceStatusUpdated event is published only when the properties were
                    // actually reported.
                    updateDeviceStatusAndReport(subDevice.deviceid, normalParams)
                    // 设备上报状态后的 效果
                    ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.DeviceStatusUpdated(deviceMac))
                } else {
                    // 不上报，只做状态收敛
                    DeviceStatusManager.updateStatusProperties(subDevice.deviceid, normalParams)
                }
            }

            // 处理延迟属性
            throttleRules.forEach { (paramKeys, duration) ->
                // 核心方法：收敛某些属性的高频上报，减少上报到客户端的频次
                val params = wsParams.filterKeys { it in paramKeys }
                // Each rule only handles keys present in this message; state is stored at once and
                // the report is delayed.
                if (params.isNotEmpty()) {
                    // 只进行状态收敛
                    DeviceStatusManager.updateStatusProperties(subDevice.deviceid, params)
                    // 在独立协程中执行延迟上报
                    CoroutineScope(Dispatchers.IO).launch {
                        // The delayed report runs in a new IO scope tied to neither the caller nor
                        // the lock, so it can finish after this message has been handled.
                        DeviceStatusUpdateDelay(duration, subDevice, params, deviceMac)(this)
                    }
                }
            }

            // 温湿度联动检测
            ThermostatRemoteSourceLinkageAdapter.checkHumitureUpdated(subDevice,topic, msg, config.sequence)

            // 遥控联动功能检测
            checkRemoteCapabilityUpdated(subDevice, topic, msg)
        }

    }

    /**
     * 配置项变化检查
     */
    private suspend fun checkCapabilitySettingsChange(message: DeviceInfoMsg, oldSubDevice: SubDevice?) {
        // Compares each capability's settings with the same capability in oldSubDevice and reports
        // what is new or changed.
        val mac = message.serialNumber
        val subDevice = subDeviceMap[mac]
        // Information for a MAC that was not cached or recovered leaves settings alone.
        if (null == subDevice) {
            Logger.d("ZigbeeManager", "information 的信息没在本地设备数据里，故不处理配置项。")
            return
        }
        Logger.d("ZigbeeManager", "开始处理能力配置项变更工作... ${message.capabilities}")
        for (capability in message.capabilities) {
            // Capabilities without settings are skipped.
            if (null == capability.settings) {
                continue
            }
            // An empty result means this kind of setting has no websocket mapping.
            val newWSParams = transformSettings2WebSocket(subDevice, capability)
            if (newWSParams.isEmpty()) {
                Logger.d("ZigbeeManager", "还不支持处理这类配置项 > $capability")
                continue
            }
            Logger.d("ZigbeeManager", "checkCapabilitySettingsChange capability:$capability  newWSParams:$newWSParams")
            // 找本次上报之前旧的设备
            val oldCapability = oldSubDevice?.rawMessage?.capabilities
                ?.firstOrNull { it.capability == capability.capability && it.name == capability.name }
            // A capability is matched on both capability and name; with no match, or no old device
            // at all, the settings are reported without a nextAction message.
            if (null == oldCapability) { // 旧设备中没有旧的配置项，直接上报
                updateDeviceStatusAndReport(subDevice.deviceid, newWSParams)
            } else {
                // The old settings are converted the same way so both are compared as websocket
                // maps.
                val oldWSParams = transformSettings2WebSocket(subDevice, oldCapability)
                // Equal maps mean the setting did not change and nothing is sent.
                if(newWSParams == oldWSParams){
                    Logger.d("ZigbeeManager", "能力值不变，不做任何处理。 $newWSParams == $oldWSParams")
                    continue
                }
                // A changed setting is stored, reported, and then followed by a nextAction report
                // so its rules take effect.
                updateDeviceStatusAndReport(subDevice.deviceid, newWSParams)
                // zd 主动上报 新的配置项 nextAction，让规则生效
                ZigbeeDeviceReporter.reportNextActionWebsocketMessage(subDevice, newWSParams)
            }
        }
    }
}

/**
 * 制作 SubDevice
 */
suspend fun makeThing(
    uiid: Int,
    dID: String,
    message: DeviceInfoMsg,
    subDevice: SubDevice
): Map<String, Any?>{
    // Builds the database row for a newly joined device, using the cached name or falling back to
    // the default name.
    val deviceEntity = DeviceEntity(
        deviceId = dID,
        type = "subDevice",
        name = subDevice.name ?: getDefaultName(uiid, message.manufacturer, message.model),
        productModel = message.model,
        firmwareVersion = message.firmwareVersion,
        uiId = uiid,
        apikey = UserRepository.getInstance(ZigbeeService.applicationContext!!).getUserInfo()?.apikey ?: "",
        parentid = StaticDataManager.getDeviceID(),
        familyId = DeviceInfoRepository.getNsPanelProFamilyId(),
        zigbeeMac = message.serialNumber,
        brandName = "zigbee"
    )
    // Upsert means a repeated add for the same deviceid updates the row instead of inserting a
    // second one.
    DeviceRepository.getInstance(ZigbeeService.applicationContext!!).upsertDevice(deviceEntity)
    
    // The returned initial state is what addDeviceLocked sends as the first report.
    return makeThingInitStatus(dID, message)
}

internal fun makeThingInitStatus(dID: String, message: DeviceInfoMsg): Map<String, Any> {
    
    // Builds a new device's initial state from statuses cached before it was added, plus firmware
    // version and model.
    var webSocketParams = mapOf<String, Any>()
    val OnMqttProcessStatusTemp: Map<String, UpdateStatus>? = ZigbeeDeviceManager.updateStatusCache.get(message.serialNumber)
    // No cached statuses means only fwVersion and productModel are reported.
    if (OnMqttProcessStatusTemp != null) {
        // 合并添加设备流程未完成时缓存的状态
        Logger.d("ZigbeeManager", "还未完成添加设备流程时收集到的状态改变信息 > $OnMqttProcessStatusTemp")
        // online is dropped from the cached statuses because the device is always registered
        // online below.
        val websocketParamsTemp: MutableMap<String, Any> = transformMqtt2WebSocket(OnMqttProcessStatusTemp).toMutableMap()
        websocketParamsTemp.remove("online")
        webSocketParams = webSocketParams.plus(websocketParamsTemp)
        
        // The cache entry is consumed so these statuses are merged only once.
        ZigbeeDeviceManager.updateStatusCache.remove(message.serialNumber)
    }
    // plus lets these two keys override any same-named values from cached statuses.
    webSocketParams = webSocketParams.plus(
        mapOf(
            "fwVersion" to message.firmwareVersion,
            "productModel" to message.model
        )
    )
    // A new device is always added with online true.
    DeviceStatusManager.addDevice(dID, true, webSocketParams)
    
    // The map passed to DeviceStatusManager is also the initial report payload.
    return webSocketParams
}

/**
 * Rebuilds a cached device's state on its first information after start-up and returns the state
 * with the online flag to report.
 */
internal fun recoverThingStatusAndCheckOnlineReport(dID: String, message: DeviceInfoMsg): Pair<Map<String, Any>, Boolean> {
    
    // 更新设备状态并 上报
    val OnMqttProcessStatusTemp: Map<String, UpdateStatus>? = ZigbeeDeviceManager.updateStatusCache.get(message.serialNumber)
    // Online defaults to true unless a cached availability message says otherwise.
    var online = true
    var webSocketParams = mapOf<String, Any>()
    if (OnMqttProcessStatusTemp != null) {
        Logger.d("ZigbeeManager", "还未完成添加设备流程时收集到的状态改变信息 > $OnMqttProcessStatusTemp")
        val websocketParamsTemp: MutableMap<String, Any> = transformMqtt2WebSocket(OnMqttProcessStatusTemp).toMutableMap()
        // Example: a cached availability status that converts to online false makes the flag
        // false, and the key is then removed from the params.
        online = if (websocketParamsTemp.containsKey("online")) websocketParamsTemp["online"] as Boolean else true
        websocketParamsTemp.remove("online")
        webSocketParams = webSocketParams.plus(websocketParamsTemp)
        // The cache entry is removed here, before the extra messages below are reported from the
        // local copy.
        ZigbeeDeviceManager.updateStatusCache.remove(message.serialNumber)
        
        // 上报 设备其他参数
        val subDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(dID)
        // Without the device, cached statuses are merged but their extra messages are not
        // reported.
        if (subDevice == null) Logger.e("ZigbeeManager", "recoverThingStatusAndCheckOnlineReport 上报额外参数时，找不到 subDevice $dID")
        else OnMqttProcessStatusTemp.values.forEach {
            // 上报 设备其他参数
            ZigbeeDeviceReporter.reportExtraWebsocketMessage(subDevice, it)
        }
    }
    
    // fwVersion and productModel from the message override cached values with the same keys.
    webSocketParams = webSocketParams.plus(
        mapOf(
            "fwVersion" to message.firmwareVersion,
            "productModel" to message.model
        )
    )
    // An existing status entry is updated in place; otherwise the device is added with this online
    // flag.
    if (DeviceStatusManager.getDeviceStatus(dID) != null) {
        DeviceStatusManager.updateDeviceStatus(dID, online, webSocketParams)
    } else {
        DeviceStatusManager.addDevice(dID, online, webSocketParams)
    }
    // Recovery counts as a status report for the timestamp.
    DeviceStatusManager.updateStatusProperty(dID, "lastReportedAt", System.currentTimeMillis())
    
    // The caller reports the online flag and, if not empty, these params.
    return Pair(webSocketParams, online)
}

/**
 * Local state is always updated; the websocket sync is skipped when there is no connection.
 */
internal suspend fun updateDeviceStatusAndReport(deviceid: String, websocketParams: Map<String, Any?>) {
    Logger.d("ZigbeeManager", "更新设备状态 并 上报 > deviceid $deviceid, websocketParams: $websocketParams")
    DeviceStatusManager.updateStatusProperties(deviceid, websocketParams)
    if (ServiceManager.webSocketService?.isConnected() == true) {
        // Sent only when the websocket service exists and is connected.
        ZigbeeDeviceReporter.syncSubDevicesStatus(deviceid, websocketParams)
    }
}

/**
 * 通知 [RemoteCapabilityLinkageManager] 设备已更新
 */
private fun checkRemoteCapabilityUpdated(subDevice: SubDevice, topic: String, message: Map<String, Any>) {
    // Gets the raw MQTT message, not the converted websocket properties.
    RemoteCapabilityLinkageManager.onDeviceUpdated(subDevice, topic, message)
}

/**
 * 逐条发布控制消息，返回第一条失败的结果，全部成功时返回最后一条
 * @param mqttControlMessageList MqttControlMessage：携带 topic 和 mqtt 的消息
 */
private suspend fun mapRequestDeviceStatusChange(mqttControlMessageList: List<MqttControlMessage>): MqttResponse? {
    // Messages are published one after another, each waiting for its reply; a failure does not
    // stop the later ones.
    val mqttControlResponseList = ArrayList<MqttResponse>()
    mqttControlMessageList.forEach { controlMessage ->
        val (topic, message) = controlMessage
        // An empty topic is only logged; the publish below still runs for it.
        if (topic == "") Logger.d("ZigbeeManager", " mapRequestDeviceStatusChange 长连接协议不合法，无法转换出 topic $message")
        
        // Each message is serialized to JSON before it is published on its topic.
        val mqttControlResponse = ZigbeeManager.mqttManager.publish(topic, Gson().toJson(message))
        Logger.d("ZigbeeManager", "mapRequestDeviceStatusChange 控制 Zigbee 状态结果 > $mqttControlResponse")
        // Null replies are dropped, so they are never chosen as the result.
        mqttControlResponse?.let { mqttControlResponseList.add(it) }
    }
    
    // Example: replies with error [0, 3, 0] return the one with error 3; all zero returns the
    // last; no replies at all returns null.
    return mqttControlResponseList.firstOrNull { it.error != 0 } ?: mqttControlResponseList.lastOrNull()
}
