/*
 * Pushes device descriptions to the matter-bridge over MQTT so devices are added to or removed
 * from Matter, and keeps the related-device and Matter-capable sub-device lists in step with the
 * outcome. handleDeviceMatterSync is the hub: it classifies a device ID as a Zigbee sub-device,
 * BTHome device, BLE remote or plain device, builds a BridgeDeviceInformation for that kind and
 * publishes it through sendBridgeDeviceInformation. The batch, deletion and relay paths all funnel
 * into it. The device-list collection and the non-empty Fabric listener are held in object-level
 * fields, and each must be started and stopped through its paired start/stop methods so an old job
 * or callback is torn down before a new one replaces it.
 */
package com.galrenex.matterbridge.business.bridge

import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.model.BleRemoteDeviceMatterSyncPayload
import com.galrenex.common.model.IDeviceEntityListener
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.SubDeviceMatterSyncPayload
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterbridge.business.device.getBleRemoteDeviceInfoByDeviceId
import com.galrenex.matterbridge.converters.UIIDConverterConfig
import com.galrenex.matterbridge.model.BridgeDeviceInformation
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton, so every field below is process-wide state shared by all callers.
 */
object MatterBridgeDeviceManager {

    private const val TAG = "MatterBridgeDeviceManager"

    /**
     * Job of the running device-list collection; it is replaced on each start and nulled on stop.
     */
    private var _devicesChangedJob: Job? = null
    /**
     * Subscription handle for device-list changes, destroyed before each restart and on stop;
     * internal, so other code in the module can read or set it.
     */
    internal var _devicesChangedSubscribeCallback: ISubscribeCallback? = null

    /**
     * Non-null while the Fabric listener registered by startNonEmptyFabricObserver is active; that
     * method uses it to refuse a second registration.
     */
    internal var _nonEmptyFabricSubscribeCallback: ISubscribeCallback? = null

    internal val _devicesChangedMutex = Mutex()
    /**
     * Serialises startNonEmptyFabricObserver and stopNonEmptyFabricObserver, so the check of the
     * callback field and its assignment cannot interleave between two callers.
     */
    private val _nonEmptyFabricObserverMutex = Mutex()

    /**
     * SupervisorJob keeps one failing child from cancelling the scope, so a crashed collection job
     * does not stop later launches; all work runs on the IO dispatcher pool.
     */
    internal val _scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * 同步单个支持 Matter 的设备到 matter-bridge
     * @param deviceId 设备 ID
     * @param isSyncMatter 是否开启 Matter 同步
     * @param deviceEntity 设备实体
     */
    suspend fun handleDeviceMatterSync(
        deviceId: String,
        isSyncMatter: Boolean,
        deviceEntity: DeviceEntity? = null
    ): Boolean {
        // Every failure below, including the IllegalStateExceptions thrown on purpose, is caught
        // at the end and turned into false, so callers only ever see a Boolean.
        try {
            var mDeviceEntity = deviceEntity

            // The BTHome and BLE remote lookups run before the wait, so the BTHome flag can decide
            // whether to wait at all.
            val btHomeInformation = ServiceHub.getInstance(MatterBridgeService.applicationContext).getBTHomeProxyService()?.getInformationByDeviceId(deviceId)
            val isBTHomeDevices = btHomeInformation != null

            val bleRemoteDeviceInfo = getBleRemoteDeviceInfoByDeviceId(MatterBridgeService.applicationContext, deviceId)
            val isBleRemoteDevice = bleRemoteDeviceInfo != null

            // 先等待设备数据就绪
            if (isSyncMatter && !isBTHomeDevices) {
                // Suspends until the repository listener resumes it, with checkDeviceExists'
                // default 10 000 ms timeout; it is skipped on unsync and for BTHome devices, whose
                // data comes from their proxy service.
                checkDeviceExists(deviceId)
            }

            // The when below checks this first, so a device that is both a Zigbee sub-device and
            // another kind is handled as Zigbee.
            val subDevice = ServiceHub.getInstance(MatterBridgeService.applicationContext).getZigbeeProxyService()?.getSubDeviceByDeviceId(deviceId)
            val isZigbee = subDevice != null

            Logger.i(TAG, "handleDeviceMatterSync ${deviceId} isZigbeeSubDevice=$isZigbee isBTHomeDevices=$isBTHomeDevices isBleRemoteDevice=$isBleRemoteDevice")

            // Branch order is the priority: Zigbee, then BTHome, then BLE remote, then the default
            // path. Example: an ID known to the Zigbee proxy and also found as a BLE remote goes
            // through handleZigbeeDeviceMatterSync.
            val isSuccess = when {
                isZigbee -> {
                    handleZigbeeDeviceMatterSync(subDevice, isSyncMatter)
                }

                isBTHomeDevices -> {
                    val information =
                        getBTHomeDeviceInformation(isSyncMatter, btHomeInformation!!)
                    handleBTHomeDeviceMatterSync(deviceId, isSyncMatter, information)
                }

                isBleRemoteDevice -> {
                    // The entity is loaded only when the caller passed none; a missing entity
                    // throws, and the method returns false.
                    if(mDeviceEntity == null){
                        mDeviceEntity = MatterBridgeService.getDeviceRepository().getDeviceByIdSync(deviceId)
                            ?: throw IllegalStateException("找不到设备 $deviceId")
                    }
                    // Publishes under the remote's address, but converts the entity fetched by
                    // this device ID.
                    handleBleRemoteMatterSync(bleRemoteDeviceInfo!!.addr, mDeviceEntity, isSyncMatter)
                }

                else -> {
                    if(mDeviceEntity == null){
                        mDeviceEntity = MatterBridgeService.getDeviceRepository().getDeviceByIdSync(deviceId)
                            ?: throw IllegalStateException("找不到设备 $deviceId")
                    }
                    // Default path: the entity's uiId selects the converter that builds the
                    // payload.
                    handleEwelinkDeviceMatterSync(mDeviceEntity, isSyncMatter)
                }
            }

            // A false from the branch becomes an exception, so the shared catch logs it, returns
            // false and skips the related-device update.
            if (!isSuccess) {
                throw IllegalStateException("$deviceId Mqtt 失败")
            }

            // BTHome 设备不加入相关设备列表
            if (!isBTHomeDevices) {
                // Related-device membership follows the outcome, and only after a successful
                // publish: the device is added with its Zigbee flag on sync and removed on unsync.
                if (isSyncMatter) {
                    // 添加此设备到相关设备列表
                    RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext)
                        .addRelateDevice(deviceId, isZigbee)
                } else {
                    // 从相关设备列表中移除此设备
                    RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext)
                        .removeRelateDevice(deviceId)
                }
            }

            Logger.i(TAG, "handleDeviceMatterSync Success: $deviceId isSyncMatter=$isSyncMatter")
            // Always true at this point, since false was turned into an exception above.
            return isSuccess
        } catch (e: Exception) {
            Logger.e(TAG, "handleDeviceMatterSync Fail: $e")
            return false
        }
    }

    /**
     * 处理易微联设备的 Matter 同步或取消同步
     * @param deviceEntity 设备实体
     * @param isSyncMatter 是否开启 Matter 同步
     */
    private suspend fun handleEwelinkDeviceMatterSync(deviceEntity: DeviceEntity, isSyncMatter: Boolean): Boolean {
        val deviceId = deviceEntity.deviceId
        return try {
            // A null payload (no converter, or a conversion failure) is raised here, so the catch
            // logs it with the device ID and returns false.
            val information = getEwelinkDeviceInformation(deviceEntity, isSyncMatter) ?: throw IllegalStateException("information 为 null")

            sendBridgeDeviceInformation(deviceId, information)

        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSyncMatter) "同步" else "取消同步"}易微联设备 $deviceId 到 Matter 时异常：$e")
            false
        }
    }

    /**
     * 通过设备实体获取 mqtt 数据
     * @param deviceEntity 设备实体
     * @param isSyncMatter 是否开启 Matter 同步
     */
    private suspend fun getEwelinkDeviceInformation(deviceEntity: DeviceEntity, isSyncMatter: Boolean) : BridgeDeviceInformation? {
        // Any failure is logged and yields null. Example: a uiId with no registered converter
        // throws, is caught, and returns null.
        try {
            val deviceId = deviceEntity.deviceId
            val uiId = deviceEntity.uiId
            val converter = UIIDConverterConfig.getConverter(uiId)
            if (converter == null) {
                throw IllegalStateException("找不到设备 $deviceId 的 Converter：uiid=${uiId}")
            }
            // isSyncMatter is passed through, so the same payload shape serves both sync and
            // unsync.
            return converter.convertDeviceEntityToMqttInformation(deviceEntity, isSyncMatter)
        } catch (e: Exception) {
            Logger.e(TAG, "getEwelinkDeviceInformation Fail: $e")
            return null
        }
    }

    /**
     * 处理 Zigbee 子设备的 Matter 同步或取消同步
     * @param subDevice Zigbee 子设备
     * @param isSyncMatter 是否开启 Matter 同步
     */
    private suspend fun handleZigbeeDeviceMatterSync(subDevice: SubDevice?, isSyncMatter: Boolean): Boolean {

        try {
            // The Zigbee branch only runs when subDevice is non-null; a null here would throw and
            // be caught as false.
            val mac = subDevice!!.mac
            val information = getZigbeeDeviceInformation(subDevice, isSyncMatter)

            // The topic is keyed by the sub-device MAC, not by its device ID.
            return sendBridgeDeviceInformation(mac, information)

        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSyncMatter) "同步" else "取消同步"} Zigbee 子设备到 Matter 时异常：$e")
            return false
        }
    }

    /**
     * 通过 Zigbee 子设备获取 mqtt 数据
     * @param subDevice Zigbee 子设备
     * @param isSyncMatter 是否开启 Matter 同步
     */
    private suspend fun getZigbeeDeviceInformation(subDevice: SubDevice, isSyncMatter: Boolean): BridgeDeviceInformation {
        val msg = subDevice.rawMessage
        val deviceId = subDevice.deviceid
        val uiid = subDevice.uiid
        // The entity may be null; it only contributes a preferred name.
        val deviceEntity = MatterBridgeService.getDeviceRepository().getDeviceByIdSync(deviceId)
        val serviceHandle = ServiceHub.getInstance(MatterBridgeService.applicationContext)
        val zigbeeProxyService = serviceHandle.getZigbeeProxyServiceWithTimeout()
        // subDevice.name, when set, wins over both localised defaults.
        val enName = subDevice.name ?: zigbeeProxyService?.getZigbeeDefaultEnName(uiid)
        val zhName = subDevice.name ?: zigbeeProxyService?.getZigbeeDefaultZhName(uiid)

        // The fallback label is plain concatenation: manufacturer "M" and displayCategory "light"
        // give "Mlight".
        var serviceName = msg.manufacturer + msg.displayCategory

        // 设备实体的名称优先
        val entityName = deviceEntity?.name

        // English name priority is the entity name, then the sub-device name or default English
        // name, then the fallback. Example: no entity, no sub-device name and a default English
        // name "Switch" give "Switch".
        val name = entityName ?: enName ?: serviceName

        // The Chinese name uses the same order with the default Chinese name; serviceName is
        // reused to hold it.
        serviceName = entityName ?: zhName ?: serviceName

        // friendlyName comes only from the entity, so it is null when the repository has no entry.
        val information = BridgeDeviceInformation(
            nameEn = name,

            friendlyName = entityName,
            type = DeviceType.Zigbee.value,

            manufacturer = msg.manufacturer,
            model = msg.model,

            firmwareVersion = msg.firmwareVersion,

            serialNumber = msg.serialNumber,

            displayCategory = msg.displayCategory,
            nameZh = serviceName,

            linkLayerType = msg.linkLayerType,

            count = msg.count,
            capabilities = msg.capabilities,

            isSyncMatter = isSyncMatter
        )

        return information
    }

    /**
     * 检查单个 Zigbee 子设备是否支持 Matter 同步
     * @param subDevice Zigbee 子设备
     */
    suspend fun checkZigbeeDeviceMatterSyncSupport(subDevice: SubDevice) {

        try {
            val deviceId = subDevice.deviceid
            val mac = subDevice.mac
            // The current related flag decides whether this publish asks for sync or unsync, so
            // the probe publishes the sync state the device already has.
            val isRelatedDevices = RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext).isDeviceRelated(deviceId)
            val information = getZigbeeDeviceInformation(subDevice, isRelatedDevices)
            val isMqttSuccess = sendBridgeDeviceInformation(mac, information)

            Logger.i(TAG, "子设备 $deviceId ${if (isMqttSuccess) "" else "不"}支持同步到 Matter")

            // Only a publish that returned error 0 marks the device as Matter-capable; a failure
            // leaves any earlier entry in place.
            if (!isMqttSuccess) return
            
            SupportMatterSubDevicesManager.getInstance(MatterBridgeService.applicationContext).addSupportMatterSubDevice(deviceId)

        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so the function returns normally either way.
            Logger.e(TAG, "检查 Zigbee 子设备是否支持同步到 Matter 时异常：$e")
        }
    }

    /**
     * 检查所有已同步的 Zigbee 子设备是否支持 Matter 同步
     */
    suspend fun checkOwnZigbeeDevicesMatterSyncSupport() {
        // Inside coroutineScope the explicit receiver is the CoroutineScope, so this resolves to a
        // function with a CoroutineScope receiver rather than to this member; coroutineScope
        // returns only after all children launched in it finish.
        coroutineScope { this.checkOwnZigbeeDevicesMatterSyncSupport() }
    }

    /**
     * 处理 BleRemote 的 Matter 同步或取消同步
     * @param macAddress 子设备 Mac 地址
     * @param deviceEntity 父设备的 DeviceEntity
     * @param isSyncMatter 是否开启 Matter 同步
     */
    private suspend fun handleBleRemoteMatterSync(
        macAddress: String,
        deviceEntity: DeviceEntity,
        isSyncMatter: Boolean
    ): Boolean {
        return try {
            // Uses the converter output for the parent entity, then swaps the serial number for
            // the remote's MAC, so payloads for remotes sharing one parent differ in serial number
            // and topic.
            val information = getEwelinkDeviceInformation(deviceEntity, isSyncMatter)
                ?: throw IllegalStateException("information 为 null")

            val bleRemoteInformation = information.copy(
                serialNumber = macAddress
            )

            sendBridgeDeviceInformation(macAddress, bleRemoteInformation)

        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSyncMatter) "同步" else "取消同步"} BleRemote 设备 $macAddress 到 Matter 时异常：$e")
            false
        }
    }

    /**
     * The payload is already built by getBTHomeDeviceInformation; the topic uses the device ID,
     * and errors are logged and mapped to false.
     */
    private suspend fun handleBTHomeDeviceMatterSync(
        deviceID: String,
        isSync: Boolean,
        information: BridgeDeviceInformation
    ) : Boolean {
        try {
            return sendBridgeDeviceInformation(deviceID, information)

        } catch (e: Exception) {
            Logger.e(TAG, "${if (isSync) "同步" else "取消同步"} Zigbee 子设备到 Matter 时异常：$e")
            return false
        }
    }

    /**
     * English and Chinese names get the same value: friendlyName, or else manufacturer and
     * displayCategory concatenated. Model is left unset.
     */
    private fun getBTHomeDeviceInformation(isSyncMatter: Boolean, device: BTHomeDeviceInformation): BridgeDeviceInformation {
        val defaultName = device.manufacturer + device.displayCategory
        val name = device.friendlyName ?: defaultName
        val zhName = device.friendlyName ?: defaultName
        // count is derived from capabilities; three capabilities give count 3.
        val information = BridgeDeviceInformation(
            nameEn = name,

            friendlyName = device.friendlyName,
            type = device.type,

            manufacturer = device.manufacturer,

            firmwareVersion = device.firmwareVersion,

            serialNumber = device.serialNumber,

            displayCategory = device.displayCategory,
            nameZh = zhName,

            linkLayerType = device.linkLayerType,

            count = device.capabilities.size,
            capabilities = device.capabilities,

            isSyncMatter = isSyncMatter
        )

        return information
    }

    /**
     * 批量处理设备的 Matter 同步或取消同步
     * @param deviceIds 设备 ID 列表
     * @param isSyncMatter 是否开启 Matter 同步
     */
    suspend fun handleDeviceMatterSyncBatch(deviceIds: List<String>, isSyncMatter: Boolean): Boolean {
        // Runs every device concurrently. all() stops awaiting at the first false, but
        // coroutineScope still waits for the remaining tasks before returning. Results true,
        // false, true give false; an empty list gives true.
        return coroutineScope {
            val tasks = deviceIds.map { deviceId ->
                async {
                    handleDeviceMatterSync(deviceId, isSyncMatter)
                }
            }
            tasks.all { it.await() }
        }
    }

    /**
     * 通过序列号批量处理 Zigbee 子设备的 Matter 同步或取消同步
     * @param payload 包含要同步或取消同步的子设备序列号列表
     */
    suspend fun syncZigbeeDevicesToMatterBySerialNumbers(payload: SubDeviceMatterSyncPayload): Pair<List<String>, List<String>> {


        // Copy-on-write lists, because parallel tasks append to them.
        val successList = CopyOnWriteArrayList<String>()
        val failedList = CopyOnWriteArrayList<String>()

        // When a serial number is in both lists it maps to false, because the right-hand map of +
        // overrides; duplicates within one list collapse to one entry.
        val allSerialNumbers = payload.syncSerialNumberList.associateWith { true } +
                payload.unsyncSerialNumberList.associateWith { false }

        // Call with an explicit scope receiver; the lists are filled by that call and read only
        // after all its children finish.
        coroutineScope { syncZigbeeDevices(allSerialNumbers, failedList, successList) }

        return Pair(successList, failedList)
    }

    /**
     * 通过序列号批量处理 BleRemote 的 Matter 同步或取消同步
     * @param payload 包含要同步或取消同步的子设备序列号列表
     */
    suspend fun syncBleRemoteDevicesToMatterBySerialNumbers(payload: BleRemoteDeviceMatterSyncPayload): Pair<List<String>, List<String>> {
        val successList = CopyOnWriteArrayList<String>()
        val failedList = CopyOnWriteArrayList<String>()

        // Same merge rule as the Zigbee variant: on a conflict, unsync wins.
        val allSerialNumbers = payload.syncSerialNumberList.associateWith { true } +
                payload.unsyncSerialNumberList.associateWith { false }

        coroutineScope {
            // At most 10 devices run at a time, because each chunk is awaited fully before the
            // next starts. Example: 25 addresses run as 10, 10, then 5.
            allSerialNumbers.toList()
                .chunked(10)
                .forEach { chunk ->
                    chunk.map { (macAddress, isSyncMatter) ->
                        async {
                            // The address goes in as the device ID; handleDeviceMatterSync
                            // classifies it and picks the branch.
                            val success = handleDeviceMatterSync(macAddress, isSyncMatter)

                            // 安全更新统计列表
                            if (success) {
                                successList.add(macAddress)
                            } else {
                                failedList.add(macAddress)
                            }
                            success
                        }
                    }.awaitAll()
                }
        }

        return Pair(successList, failedList)
    }

    /**
     * 订阅非子设备列表变化（包括子设备） 并处理 Matter 同步逻辑
     * 当本地或远程设备列表发生变化时，处理已同步设备和支持 Matter 的子设备
     */
    fun startNonSubDevicesChangedCollection() {
        // Restart semantics: any running job is cancelled and the old subscription destroyed
        // before launching, so calling this twice leaves one collection.
        try {

            // 如果监听协程已存在，取消并重新开启
            _devicesChangedJob?.cancel()

            // destroy 原订阅回调
            try {
                // A failing destroy is logged and does not block the restart.
                _devicesChangedSubscribeCallback?.destroy()
            } catch (e: Exception) {
                Logger.e(TAG, " _devicesChangedSubscribeCallback destroy Fail: $e")
            }

            _devicesChangedJob = _scope.launch {
                try {
                    // Fully qualified to reach the package-level function of the same name; an
                    // unqualified call would resolve to this object's member and recurse.
                    com.galrenex.matterbridge.business.bridge.startNonSubDevicesChangedCollection()
                } catch (e: Exception) {
                    Logger.e(TAG, "订阅设备变化失败：$e")
                }
            }
            // Logged once the job is launched, which can be before the collection has actually
            // subscribed.
            Logger.i(TAG, "开启非子设备列表变化监听成功")
        } catch (e: Exception) {
            Logger.i(TAG, "开启非子设备列表变化监听失败：$e");
        }
    }

    /**
     * 停止订阅非子设备列表变化
     */
    fun stopNonSubDevicesChangedCollection() {
        Logger.i(TAG, "停止非子设备列表变化监听")
        try {
            // The job is cancelled before the callback is destroyed; if destroy throws, the
            // callback field keeps its old value.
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
     * Syncs the device whose ID StaticDataManager reports. On success it records a flag in the
     * config provider via call("putBoolean"), and startNonEmptyFabricObserver reads that flag to
     * skip registration; a failed sync writes nothing.
     */
    internal suspend fun defaultSyncRelayToMatter(){
        Logger.d(TAG, "开始默认同步继电器到 Matter")

        val handleDeviceMatterSync = handleDeviceMatterSync(StaticDataManager.getDeviceID(), true)

        val context = MatterBridgeService.applicationContext
        val cr = context.getContentResolver()
        val uri = Uri.parse("content://com.veltaFen.secureConfigProvider")

        if(handleDeviceMatterSync) {
            val bundle = Bundle().apply {
                putString("key", ConfigConstants.DEFAULT_SYNC_RELAY_TO_MATTER)
                putBoolean("value", true)
            }

            cr.call(uri, "putBoolean", null, bundle)
        }
    }

    /**
     * 启动观察非空的 Fabrics 列表
     */
    suspend fun startNonEmptyFabricObserver() {
        // The whole check-and-register runs under the mutex, so two callers cannot both see a null
        // callback and register twice.
        _nonEmptyFabricObserverMutex.withLock {
            // Only relay-capable hardware gets the observer.
            if(!RelayManager.isSupportRelay()){
                return
            }

            if(_nonEmptyFabricSubscribeCallback != null){
                Log.d(TAG, "已存在 Fabric 非空监听，不重复开启")
                return;
            }


            val context = MatterBridgeService.applicationContext
            val cr = context.getContentResolver()
            val uri = Uri.parse("content://com.veltaFen.secureConfigProvider")

            val bundle = Bundle().apply {
                putString("key", ConfigConstants.DEFAULT_SYNC_RELAY_TO_MATTER)
            }

            // Reads the flag written by defaultSyncRelayToMatter; a null bundle counts as not yet
            // synced, so the observer is still registered.
            val resultBundle = cr.call(uri, "getBoolean", null, bundle)

            // 检查返回值
            val hasDefaultSynced =  resultBundle?.getBoolean("value") ?: false

            if(hasDefaultSynced) {
                Logger.d(TAG, "继电器已默认同步过 Matter")
                return;
            }

            Log.d(TAG, "开启 Fabric 非空监听")

            val listener = NonEmptyFabricChangedListener()

            // 获取 FabricManager 实例并注册 Fabrics 变化监听
            val fabricManager = FabricManager.getInstance(MatterBridgeService.applicationContext)
            // The returned handle is kept, so a later start is refused and
            // stopNonEmptyFabricObserver can destroy it.
            _nonEmptyFabricSubscribeCallback = fabricManager.registerShowableFabricsChanged(listener)
        }
    }

    /**
     * 停止观察非空的 Fabrics 列表
     */
    suspend fun stopNonEmptyFabricObserver() {
        _nonEmptyFabricObserverMutex.withLock {
            Log.d(TAG, "停止 Fabric 非空监听")

            // With nothing registered, this only clears a field that is already null.
            _nonEmptyFabricSubscribeCallback?.destroy()
            _nonEmptyFabricSubscribeCallback = null
        }

    }

    /**
     * 处理设备删除的副作用
     * @param deviceId 被删除的设备 ID
     * @param deletedDeviceEntity 被删除的设备实体
     */
    suspend fun handleDeviceDeletedEffect(
        deviceId: String,
        deletedDeviceEntity: DeviceEntity? = null
    ) {
        Logger.i(TAG, "删除设备 $deviceId，处理副作用：deletedDeviceEntity=$deletedDeviceEntity")

        val supportMatterSubDevicesManager = SupportMatterSubDevicesManager.getInstance(MatterBridgeService.applicationContext)
        val relatedDevicesManager = RelatedDevicesManager.getInstance(MatterBridgeService.applicationContext)

        // The Matter-capable mark is dropped for every deleted device, whether related or not.
        supportMatterSubDevicesManager.removeSupportMatterSubDevice(deviceId)

        // Devices not on the related list get no unsync publish.
        if(!relatedDevicesManager.isDeviceRelated(deviceId)) {
            return
        }

        relatedDevicesManager.removeRelateDevice(deviceId)

        // Passing the deleted entity lets the BLE-remote and default branches skip the repository
        // lookup, which throws when no entity is found. isSyncMatter=false also skips the
        // existence wait.
        handleDeviceMatterSync(deviceId, false, deletedDeviceEntity)
    }

    /**
     * 等待获取到设备数据
     * @param deviceId 设备 ID
     * @param timeout 超时时间（毫秒），默认 10 秒
     */
    suspend fun checkDeviceExists(deviceId: String, timeout: Long = 10_000): Boolean {
        val deviceRepository = MatterBridgeService.getDeviceRepository()
        // Suspends until CheckDeviceExistsListener resumes the continuation, which decides the
        // Boolean; the timeout goes to the repository, and cancelling the caller cancels the wait.
        return suspendCancellableCoroutine { cont ->
            deviceRepository.registerDeviceEntityListener(deviceId, timeout, CheckDeviceExistsListener(deviceId, cont))
        }
    }

    /**
     * 销毁 Matter 设备管理类
     */
    fun destroy(){
        // Only stops the device-list collection; the Fabric observer has its own suspending stop.
        Logger.i(TAG, "销毁 Matter 设备管理类")
        stopNonSubDevicesChangedCollection()
    }

    private suspend fun sendBridgeDeviceInformation(deviceMAC: String, payload: BridgeDeviceInformation): Boolean {
        Logger.i(TAG, "上报设备 information 至 matter-bridge ${payload}")

        // The id segment is a MAC on the Zigbee and BLE remote paths and a device ID on the
        // others.
        val topic = "bridge/device/$deviceMAC/information"

        val msg = Gson().toJson(payload)

        val result = MatterBridgeManager.mqttManager.publish(
            topic,
            msg,
            10000L
        )

        Logger.i(TAG, "上报设备 information 至 matter-bridge result=$result")
        // True only when a result came back with error 0, so a null result counts as failure.
        return result?.error == 0
    }

    /**
     * value is the string placed in BridgeDeviceInformation.type; getZigbeeDeviceInformation uses
     * Zigbee's value.
     */
    enum class DeviceType(val value: String) {
        Zigbee("zigbee"),
        Ewelink("ewelink-lan"),
    }
}
