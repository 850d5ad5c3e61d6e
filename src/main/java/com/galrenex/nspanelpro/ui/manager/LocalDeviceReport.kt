/*
 * Syncs every Zigbee and BLE sub-device of this hub to the cloud, then rewrites local references
 * from the temporary IDs to the IDs the cloud assigns. awaitReportAllSubDevices shares one
 * background job among all callers through reportTaskLock. reportAllSubDevices runs up to 3 rounds
 * under one 10-minute deadline. Each round builds a fresh snapshot from the DB and the BLE
 * repository, sends it in batches with the last one marked as the end, and moves each returned ID
 * through the DB, the status manager, the BLE repository and the Zigbee manager. The old-to-new ID
 * map outlives failed rounds and is applied to the thermostat service, panels, layouts and pending
 * reports once a round finishes all its batches.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.gateway.model.AddSubDevice
import com.galrenex.common.gateway.model.CloudSubDevice
import com.galrenex.common.gateway.model.SyncSubDevice
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.service_manager.DeviceInfoMsg
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.thermostatsystem.service.ThermostatSystemLocalService
import com.galrenex.zigbee.MacAddressConverter
import com.galrenex.zigbee.ZigbeeWebSocketManager
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.ZigbeeDeviceReporter
import com.galrenex.zigbee.device.makeThing
import com.galrenex.zigbee.device.settings2feature_support.FeatureSupportTransformerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object LocalDeviceReport {

    const val TAG = "LocalDeviceReport"

    /** 完整同步的总时限为 10 分钟。 */
    private const val REPORT_ROUND_TIMEOUT_MS = 10 * 60 * 1000L
    /** 完整同步最多 3 轮。 */
    private const val MAX_REPORT_ROUNDS = 3
    /** 单个非末批次最多连续失败 3 次。 */
    private const val MAX_BATCH_ATTEMPTS = 3
    /** 单个子设备批次失败后的短暂等待时间。 */
    private const val BATCH_RETRY_DELAY_MS = 500L

    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later jobs can still
     * launch; jobs here are not children of the caller's coroutine.
     */
    private val reportScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards reportJob; every read and write of reportJob happens inside
     * synchronized(reportTaskLock).
     */
    private val reportTaskLock = Any()
    private var reportJob: Job? = null

    /** 获取或启动当前完整同步任务；已有任务进行中时复用它。 */
    suspend fun awaitReportAllSubDevices(context: Context) {
        // Checking and starting under the lock makes concurrent callers join the same active job;
        // a finished or cancelled job is replaced by a new one.
        val activeJob = synchronized(reportTaskLock) {
            reportJob?.takeIf { it.isActive } ?: startReportJob(context).also {
                reportJob = it
            }
        }
        // Cancelling the caller stops only this wait; the job keeps running in reportScope. join
        // also returns normally if the job failed.
        activeJob.join()
    }

    /** 创建后台同步任务，并确保它完成后清理单任务引用。 */
    private fun startReportJob(context: Context): Job {
        // The application context is captured so the long-running job does not hold on to the
        // caller's context.
        val appContext = context.applicationContext
        return reportScope.launch {
            reportAllSubDevices(appContext)
        }.also { job ->
            job.invokeOnCompletion {
                // The identity check stops a finished job from clearing a newer job that a caller
                // started after this one stopped being active.
                synchronized(reportTaskLock) {
                    if (reportJob === job) {
                        reportJob = null
                    }
                }
            }
        }
    }

    /**
     * 从数据库读取所有子设备分批上报，不过滤 uiid，并按 addSubDevicesRet 更新 DB。
     * 某一轮结果无法确认或与云端不一致时重新上报，最多 3 轮，总计不超过 10 分钟。
     */
    internal suspend fun reportAllSubDevices(context: Context) {
        // The deadline is computed once and passed into every round, so retries and rounds all
        // share the same 10 minutes.
        val deadline = System.currentTimeMillis() + REPORT_ROUND_TIMEOUT_MS
        // Created outside the loop so IDs replaced by successful batches in a failed round are
        // still propagated when a later round completes.
        val completedIdReplacements = mutableMapOf<String, String>()
        var round = 0
        // 从第 1 到第 3 轮依次尝试；成功立即结束，确认失败/不一致才进入下一轮。
        while (round < MAX_REPORT_ROUNDS && System.currentTimeMillis() < deadline) {
            round++
            try {
                // A round also returns normally when it hits the deadline partway through its
                // batches, so this path ends the sync without the timeout log below.
                reportAllSubDevicesRound(context, deadline, completedIdReplacements)
                return
            } catch (e: RestartReportRoundException) {
                // The warning is skipped after the last round; the final error log below covers
                // that case.
                if (round < MAX_REPORT_ROUNDS) {
                    Logger.w(TAG, "第 $round/$MAX_REPORT_ROUNDS 个完整同步轮次结果无法确认或不一致，重新上报")
                }
            }
        }
        // round below the maximum means the loop ended on the deadline before another round could
        // start.
        if (round >= MAX_REPORT_ROUNDS) {
            Logger.e(TAG, "完整子设备同步已达到最大轮次 $MAX_REPORT_ROUNDS，结束本轮")
        } else {
            Logger.e(TAG, "子设备同步超过 10 分钟，结束本轮")
        }
    }

    private suspend fun reportAllSubDevicesRound(
        context: Context,
        deadline: Long,
        completedIdReplacements: MutableMap<String, String>
    ) {
        // The snapshot is rebuilt each round, so a restart picks up DB rows whose IDs earlier
        // batches already replaced.
        val deviceRepository = DeviceRepository.getInstance(context)
        val snapshot = buildReportSnapshot(deviceRepository)
        // Falls back to an empty apikey when there is no user info; that value is written into
        // every updated entity.
        val parentApikey = UserRepository.getInstance(context).getUserInfo()?.apikey ?: ""
        // Mutable so the IDs returned by each batch can be swapped in before the final cloud
        // comparison.
        var expectedSubDevices = snapshot.expectedSubDevices

        // 遍历所有批次，最后一批 isEnd: true
        var batchFailures = 0
        var batchIndex = 0
        // batchIndex moves forward only after a successful response; a failure retries the same
        // index.
        while (batchIndex < snapshot.batches.size && System.currentTimeMillis() < deadline) {
            // Either side may be null when one list has fewer chunks than the other.
            val (addListForThisBatch, syncListForThisBatch) = snapshot.batches[batchIndex]
            val isLastBatch = batchIndex == snapshot.batches.size - 1
            val batchLabel = "${batchIndex + 1}/${snapshot.batches.size}"
            Logger.d(TAG, "上报第 $batchLabel 批: add=${addListForThisBatch?.size ?: 0} sync=${syncListForThisBatch?.size ?: 0} isEnd=$isLastBatch")
            val response = ZigbeeDeviceReporter.reportSubDevices(
                addListForThisBatch,
                syncListForThisBatch,
                isLastBatch
            )
            // A null response counts as a failed batch.
            if (response == null) {
                if (isLastBatch) {
                    Logger.w(TAG, "末批 isEnd=true 未获得成功响应，查询云端同步结果")
                    // The end batch may have been applied even though no response came back, so
                    // the cloud list decides whether the round finished.
                    val actualSubDevices = ZigbeeDeviceReporter.getCloudSubDevices()
                    when {
                        actualSubDevices == null -> {
                            Logger.e(TAG, "无法确认末批处理结果，结束当前轮次")
                            throw RestartReportRoundException()
                        }
                        cloudSnapshotMatches(expectedSubDevices, actualSubDevices) -> {
                            Logger.i(TAG, "云端子设备列表与本地一致，认为本轮同步已完成")
                            reconcileCloudAssignedDeviceIds(
                                cloudSubDevices = actualSubDevices,
                                pendingAddList = snapshot.addList,
                                bleDevices = snapshot.bleDevices,
                                subDevices = snapshot.subDevices,
                                deviceRepository = deviceRepository,
                                parentApikey = parentApikey,
                                completedIdReplacements = completedIdReplacements
                            )
                        }
                        else -> {
                            Logger.w(TAG, "云端子设备列表不一致，结束当前轮次并重新读取本地列表")
                            throw RestartReportRoundException()
                        }
                    }
                    // Moving the index to the end makes the timeout check after the loop treat the
                    // round as complete.
                    batchIndex = snapshot.batches.size
                    break
                }
                // Counts consecutive failures of the current batch only; a success resets it.
                // Example: fail, fail, then a third failure throws.
                batchFailures++
                if (batchFailures >= MAX_BATCH_ATTEMPTS) {
                    Logger.e(TAG, "第 $batchLabel 批连续失败 $batchFailures 次，结束本轮同步")
                    // A non-last batch failing three times in a row ends the round by throwing, so
                    // reportAllSubDevices starts a fresh round while rounds and time remain.
                    throw RestartReportRoundException()
                }
                Logger.w(TAG, "第 $batchLabel 批失败，第 $batchFailures/$MAX_BATCH_ATTEMPTS 次尝试，重试当前批次")
                delay(BATCH_RETRY_DELAY_MS)
                continue
            }

            batchFailures = 0
            batchIndex++
            val updatedDevices = mutableListOf<DeviceEntity>()
            val deleteDeviceIds = mutableListOf<String>()
            // For each ID the cloud returns, BLE entries are keyed by the reported address itself,
            // while Zigbee entries convert the reported subDevId back to the mac key the snapshot
            // and DB use.
            response.addSubDevicesRet?.forEach { itemRet ->
                val isBle = snapshot.bleDevices.containsKey(itemRet.subDevId)
                val oldDeviceId = if (isBle) {
                    itemRet.subDevId
                } else {
                    MacAddressConverter.handleBigEndianJointUiidAddress(itemRet.subDevId)
                }
                Logger.d(TAG, "${if (isBle) "BLE" else "Zigbee"} addSubDevicesRet: oldId=$oldDeviceId -> deviceid=${itemRet.deviceid}")
                
                // The DB row is copied under the new ID with the parent apikey; the old row is
                // queued for deletion rather than updated in place.
                val oldDevice = deviceRepository.getDeviceById(oldDeviceId)
                if (oldDevice != null) {
                    val newDevice = oldDevice.copy(deviceId = itemRet.deviceid, apikey = parentApikey)
                    // 先收集，批次处理完后统一写库
                    updatedDevices.add(newDevice)
                    // 旧 ID 的记录在批次处理完后删除
                    deleteDeviceIds.add(oldDeviceId)
                } else if (!isBle) {
                    // device 为 null, 此时可能是被首页接口请求的数据覆盖, 需要重新添加回来
                    Logger.d(TAG, "device 为 null, 此时可能是被首页接口请求的数据覆盖, 需要重新添加回来")
                    // Only Zigbee devices are rebuilt from the snapshot; a BLE device missing from
                    // the DB still has its status and repository entries moved below.
                    val oldSubDevice = snapshot.subDevices[oldDeviceId]
                    oldSubDevice?.let {
                        makeThing(oldSubDevice.uiid, itemRet.deviceid, oldSubDevice.rawMessage, oldSubDevice)
                    }
                }
                // 记录旧 ID 到云端新 ID 的映射
                completedIdReplacements[oldDeviceId] = itemRet.deviceid
                // Fills in the cloud ID for this entry so cloudSnapshotMatches requires it on a
                // later end-batch check.
                expectedSubDevices = expectedSubDevices.map { device ->
                    if (device.subDevId == itemRet.subDevId) device.copy(deviceid = itemRet.deviceid) else device
                }

                // 更新设备状态管理器
                val oldStatus = DeviceStatusManager.getDeviceStatus(oldDeviceId)
                // The online flag and status move to the new ID, so state is not lost across the
                // rename.
                if (oldStatus != null) {
                    // 删除旧的 deviceId
                    Logger.d(TAG, "更新设备状态 - oldStatus: $oldStatus")
                    DeviceStatusManager.removeDevice(oldDeviceId)
                    // 添加新的 deviceId 给旧的状态
                    DeviceStatusManager.addDevice(itemRet.deviceid, oldStatus.isOnline, oldStatus.status)
                }

                // 更新 thing / BLE 对应实体
                if (isBle) {
                    // The BLE repository is called with the old ID and a copy carrying the new
                    // deviceid.
                    snapshot.bleDevices[itemRet.subDevId]?.let { bleRemoteDeviceInfo ->
                        BleRemoteDeviceRepository.addBleRemoteDeviceInfo(oldDeviceId, bleRemoteDeviceInfo.copy(deviceid = itemRet.deviceid))
                    }
                } else {
                    snapshot.subDevices[oldDeviceId]?.let { subDevice ->
                        val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(oldDeviceId) ?: subDevice
                        ZigbeeDeviceManager.updateSubDevice(oldDeviceId, zigbeeDevice.copy(deviceid = itemRet.deviceid))
                    }
                }
            }
            // 先删除旧 ID 的记录，再写入新 ID 的记录
            deviceRepository.deleteDevicesById(deleteDeviceIds)
            deviceRepository.saveDevices(updatedDevices)
            Logger.d(TAG, "第 $batchLabel 批上报成功 $updatedDevices")
        }
        // Reached only when the deadline stops the loop; the round returns without propagating IDs
        // and without asking for another round.
        if (batchIndex < snapshot.batches.size) {
            Logger.e(TAG, "本轮同步超过 10 分钟，结束本轮")
            return
        }
        // The map can include replacements from earlier failed rounds of this sync.
        if (completedIdReplacements.isNotEmpty()) {
            ThermostatSystemLocalService.getInstance(context).onDeviceIdsUpdated(completedIdReplacements.toMap())
        }

        // Every in-memory Zigbee device is re-reported and rechecked once the IDs have been
        // rewritten.
        for (device in ZigbeeDeviceManager.getZigbeeDeviceMap().values) {
            ZigbeeWebSocketManager.reportSingleDeviceStatus(device)
            FeatureSupportTransformerManager.checkSettingsFeatureSupportChange(device)
        }
        // 用新 ID 替换面板、布局、待上报数据等处引用的旧 ID
        PannelsRepository.replaceDevicesInPanel(completedIdReplacements)
        ThemeRepository.replaceDevicesInLayoutItems(completedIdReplacements)
        PendingReportManager.replaceDeviceIds(completedIdReplacements)
        // These three managers take no ID map and rewrite their stored macs to device IDs from
        // their own state.
        RelatedDevicesManager.getInstance(context).replaceRelatedDeviceMacsWithDeviceIds()
        SupportMatterSubDevicesManager.getInstance(context).replaceSupportMatterSubDeviceMacsWithDeviceIds()
        SecurityManager.getInstance(context).replaceSecuritySettingTriggersWithDeviceIds()
    }

    /**
     * Used only as a signal, caught in reportAllSubDevices to start the next round.
     */
    private class RestartReportRoundException : Exception()

    /** 一次上报过程使用的同一份本地快照。 */
    private data class ReportSnapshot(
        val addList: List<AddSubDevice>,
        val batches: List<Pair<List<AddSubDevice>?, List<SyncSubDevice>?>>,
        val expectedSubDevices: List<CloudSubDevice>,
        val bleDevices: Map<String, ItemBleRemoteDeviceInfo>,
        val subDevices: Map<String, SubDevice>
    )

    /** 根据当前内存和 DB 生成本轮完整同步命令。 */
    private suspend fun buildReportSnapshot(deviceRepository: DeviceRepository): ReportSnapshot {
        /**
         * Read once and used both for the Zigbee filter and for the BLE name lookup below.
         */
        val allDbDevices = deviceRepository.getAllDevices()
        // 从 DB 取所有 parentid = deviceID 且 zigbeeMac 非空的记录 (不过滤 uiid)
        val zigbeeDbDevices = allDbDevices.filter { it.parentid == StaticDataManager.getDeviceID() && it.zigbeeMac != null }
        /**
         * Keyed by mac; if two rows share a mac, toMap keeps the later one.
         */
        val zigbeeSubDevices = zigbeeDbDevices.mapNotNull { dbDevice ->
            val mac = dbDevice.zigbeeMac ?: return@mapNotNull null
            val rawMessage = DeviceInfoMsg("", dbDevice.productModel ?: "", null, mac, dbDevice.firmwareVersion ?: "", "", "", emptyList())
            mac to SubDevice(dbDevice.deviceId, dbDevice.uiId, mac, rawMessage, dbDevice.name)
        }.toMap()

        val bleRemoteDevices = BleRemoteDeviceRepository.getAllBleRemoteDevices()

        // Zigbee 与 BLE 子设备共用同一组 add/sync 列表和批次。
        val allAddSubDevices = mutableListOf<AddSubDevice>()
        val allSyncSubDevices = mutableListOf<SyncSubDevice>()

        // BLE 子设备：addr 与 deviceid 相同时为待添加，否则为同步
        bleRemoteDevices.forEach { (_, item) ->
            val dbItem = allDbDevices.firstOrNull { it.deviceId == item.deviceid || it.deviceId == item.addr }
            val itemName = dbItem?.name
            // Address equal to deviceid means the device has no cloud ID yet, so it is sent as an
            // add; otherwise it is sent as a sync.
            if (item.addr == item.deviceid) {
                allAddSubDevices.add(
                    AddSubDevice(
                        online = true,
                        subDevId = item.addr,
                        uiid = item.uiid,
                        name = itemName
                    )
                )
            } else {
                allSyncSubDevices.add(
                    SyncSubDevice(
                        online = true,
                        deviceid = item.deviceid,
                        subDevId = item.addr,
                        name = itemName
                    )
                )
            }
        }

        /**
         * Online defaults to true when the status manager has no entry for the device.
         */
        zigbeeSubDevices.forEach { (_, subDevice) ->
            val status = DeviceStatusManager.getDeviceStatus(subDevice.deviceid)
            // 没在 Map 里→默认在线
            val online = status?.isOnline ?: true
            // The reported ID is built from mac and uiid; responses are mapped back with
            // handleBigEndianJointUiidAddress to find the DB key.
            val subDevId = MacAddressConverter.getLittleEndianReportMacAddress(subDevice.mac, subDevice.uiid)

            // mac equal to deviceid marks a device with no cloud ID yet.
            if (subDevice.mac == subDevice.deviceid) {
                allAddSubDevices.add(
                    AddSubDevice(
                        online = online,
                        subDevId = subDevId,
                        uiid = subDevice.uiid,
                        productModel = subDevice.rawMessage.model.takeIf { it.isNotBlank() },
                        name = subDevice.name,
                        deviceid = subDevice.rawMessage.extra?.galrenexInfo?.deviceid,
                        digest = subDevice.rawMessage.extra?.galrenexInfo?.digest
                    )
                )
            } else {
                allSyncSubDevices.add(
                    SyncSubDevice(
                        online = online,
                        deviceid = subDevice.deviceid,
                        subDevId = subDevId,
                        name = subDevice.name
                    )
                )
            }
        }

        /**
         * Example: 65 adds and 10 syncs give add chunks 30/30/5 and one sync chunk, so 3 batches:
         * (30,10), (30,null), (5,null). With no devices, coerceAtLeast(1) still sends one empty
         * end batch.
         */
        val addBatches = allAddSubDevices.chunked(30)
        val syncBatches = allSyncSubDevices.chunked(30)
        val batchCount = maxOf(addBatches.size, syncBatches.size).coerceAtLeast(1)
        val batches = (0 until batchCount).map { index ->
            addBatches.getOrNull(index) to syncBatches.getOrNull(index)
        }
        /**
         * Add entries carry no deviceid, so until a batch response fills one in, only subDevId and
         * online are compared for them.
         */
        val expectedSubDevices = batches.flatMap { (addBatch, syncBatch) ->
            addBatch.orEmpty().map { CloudSubDevice(subDevId = it.subDevId, online = it.online) } +
                syncBatch.orEmpty().map { CloudSubDevice(deviceid = it.deviceid, subDevId = it.subDevId, online = it.online) }
        }

        Logger.d(TAG, "设备快照完成: add=${allAddSubDevices.size} sync=${allSyncSubDevices.size}")
        return ReportSnapshot(
            addList = allAddSubDevices,
            batches = batches,
            expectedSubDevices = expectedSubDevices,
            bleDevices = bleRemoteDevices,
            subDevices = zigbeeSubDevices
        )
    }

    /** 比较云端与预期子设备列表：subDevId 集合相同、在线状态一致，预期已有 deviceid 时还须相同。 */
    private fun cloudSnapshotMatches(
        expected: List<CloudSubDevice>,
        actual: List<CloudSubDevice>
    ): Boolean {
        // associateBy keeps the last entry for a duplicate subDevId on both sides.
        val expectedById = expected.associateBy { it.subDevId }
        val actualById = actual.associateBy { it.subDevId }
        if (expectedById.keys != actualById.keys) return false
        // An empty local list matches only an empty cloud list, because the key sets were already
        // compared.
        if (expectedById.isEmpty()) return true
        return expectedById.all { (subDevId, expectedDevice) ->
            val actualDevice = actualById[subDevId] ?: return@all false
            (expectedDevice.deviceid.isNullOrEmpty() || expectedDevice.deviceid == actualDevice.deviceid) &&
                actualDevice.online == expectedDevice.online
        }
    }

    /** 把云端为待添加子设备分配的新 ID 同步到本地数据库和内存。 */
    private suspend fun reconcileCloudAssignedDeviceIds(
        cloudSubDevices: List<CloudSubDevice>,
        pendingAddList: List<AddSubDevice>,
        bleDevices: Map<String, ItemBleRemoteDeviceInfo>,
        subDevices: Map<String, SubDevice>,
        deviceRepository: DeviceRepository,
        parentApikey: String,
        completedIdReplacements: MutableMap<String, String>
    ) {
        val updatedDevices = mutableListOf<DeviceEntity>()
        val deleteDeviceIds = mutableListOf<String>()
        // Only cloud entries that carry a deviceid and whose subDevId is in this snapshot's add
        // list are reconciled.
        cloudSubDevices.forEach { cloudDevice ->
            val requestSubDevId = cloudDevice.subDevId
            val assignedDeviceId = cloudDevice.deviceid ?: return@forEach
            // 只处理本次快照中待添加的子设备
            if (pendingAddList.none { it.subDevId == requestSubDevId }) return@forEach
            val oldDeviceId = if (bleDevices.containsKey(requestSubDevId)) {
                requestSubDevId
            } else {
                MacAddressConverter.handleBigEndianJointUiidAddress(requestSubDevId)
            }
            // Skipped when the cloud ID already equals the local ID, so nothing is deleted or
            // remapped.
            if (oldDeviceId == assignedDeviceId) return@forEach

            val oldDevice = deviceRepository.getDeviceById(oldDeviceId)
            if (oldDevice != null) {
                updatedDevices.add(oldDevice.copy(deviceId = assignedDeviceId, apikey = parentApikey))
                deleteDeviceIds.add(oldDeviceId)
            } else if (!bleDevices.containsKey(requestSubDevId)) {
                subDevices[oldDeviceId]?.let { oldSubDevice ->
                    makeThing(oldSubDevice.uiid, assignedDeviceId, oldSubDevice.rawMessage, oldSubDevice)
                }
            }
            completedIdReplacements[oldDeviceId] = assignedDeviceId

            val oldStatus = DeviceStatusManager.getDeviceStatus(oldDeviceId)
            if (oldStatus != null) {
                DeviceStatusManager.removeDevice(oldDeviceId)
                DeviceStatusManager.addDevice(assignedDeviceId, oldStatus.isOnline, oldStatus.status)
            }

            if (bleDevices.containsKey(requestSubDevId)) {
                bleDevices[requestSubDevId]?.let {
                    BleRemoteDeviceRepository.addBleRemoteDeviceInfo(oldDeviceId, it.copy(deviceid = assignedDeviceId))
                }
            } else {
                subDevices[oldDeviceId]?.let { oldSubDevice ->
                    val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(oldDeviceId) ?: oldSubDevice
                    ZigbeeDeviceManager.updateSubDevice(oldDeviceId, device.copy(deviceid = assignedDeviceId))
                }
            }
        }

        // Deletion runs before saving, in the same order as the batch path, and empty lists cause
        // no repository calls.
        if (deleteDeviceIds.isNotEmpty()) {
            deviceRepository.deleteDevicesById(deleteDeviceIds)
        }
        if (updatedDevices.isNotEmpty()) {
            deviceRepository.saveDevices(updatedDevices)
        }
    }
}
