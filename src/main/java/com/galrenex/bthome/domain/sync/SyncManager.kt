/*
 * Reconciles which devices are exposed through the Matter bridge with a set of device IDs chosen
 * by the caller. sync compares the requested IDs with the IDs DeviceManager reports as synced. It
 * sends every addition and then every removal through publishDeviceInformation in paced batches,
 * and it calls markSynced only after a send succeeds. publishDeviceInformation and
 * publishMatterDeviceDeleted both get the bridge service from ServiceHub and pass it the device
 * serial number; publishMatterDeviceDeleted always passes false. deleteSync sends that removal
 * only for a device marked as synced, and it leaves the stored sync flag unchanged.
 */
package com.galrenex.bthome.domain.sync

import android.content.Context
import com.galrenex.bthome.domain.device.DeviceManager
import com.galrenex.bthome.model.GatewaySender
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.utils.CoroutineScopeUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Matter 同步管理。
 *
 * ## 同步流程（全量对比）
 *
 * 客户端发送用户选择的设备 ID 列表，与 [DeviceManager] 中的同步状态做对比：
 * - **新增**（之前没同步，现在要同步）→ 调用 [publishDeviceInformation]，成功后调用 `markSynced(id, true)`
 * - **删除**（之前同步了，现在没选）→ 调用 [publishDeviceInformation]，成功后调用 `markSynced(id, false)`
 *
 * ## 批量策略
 *
 * 新增/删除各自按 [SYNC_BATCH_SIZE] 分批，每批间隔 [SYNC_BATCH_INTERVAL_MS] 发送。
 *
 * ## 单设备删除（云侧）
 *
 * [deleteSync]：仅发送删除通知，不更新同步状态。
 */
class SyncManager(
    private val deviceManager: DeviceManager,
    private val sender: GatewaySender,
    private val context: Context,
) {

    /**
     * 全量同步。
     *
     * @param ids 用户选择的设备 ID 列表
     * @return 失败的设备 ID 列表
     */
    suspend fun sync(ids: List<String>): List<String> {
        val failedIds = mutableListOf<String>()

        // 当前已同步的 ID（来自 DeviceManager）
        val previousIds = deviceManager.getSyncedIds().toSet()
        // Converting to a set drops duplicate IDs. An empty list makes every previously synced ID
        // a removal.
        val syncingIds = ids.toSet()

        // 新增 = 现在要同步但之前没同步的
        val toAdd = syncingIds - previousIds
        // 删除 = 之前同步了但现在没选的
        val toRemove = previousIds - syncingIds

        Logger.i("BTHomeGateway", "DeviceSync 新增和取消同步的设备 toEnable=$toAdd toDisable=$toRemove")

        // 新增：按批次发送，成功后 markSynced(id, true)
        val addBatches = toAdd.chunked(SYNC_BATCH_SIZE)
        // All additions finish before any removal starts. With 12 IDs to add, chunked(5) gives
        // batches of 5, 5 and 2, so there are two pauses.
        for ((batchIndex, batch) in addBatches.withIndex()) {
            for (id in batch) {
                val device = deviceManager.getDevice(id)
                val bridgeDevice = deviceManager.getBridgeDevice(id)
                // A device that is missing, not added, or has no bridge information is reported as
                // failed, and nothing is sent for it.
                if (device == null || !device.isAdded || bridgeDevice == null) {
                    failedIds.add(id)
                    continue
                }
                val success = publishDeviceInformation(bridgeDevice, true)
                if (success) deviceManager.markSynced(id, true)
                else failedIds.add(id)
            }
            // No pause follows the last batch, so a single batch adds no delay.
            if (batchIndex < addBatches.lastIndex) delay(SYNC_BATCH_INTERVAL_MS)
        }

        // 删除：按批次发送，成功后 markSynced(id, false)
        val removeBatches = toRemove.chunked(SYNC_BATCH_SIZE)
        for ((batchIndex, batch) in removeBatches.withIndex()) {
            for (id in batch) {
                val bridgeDevice = deviceManager.getBridgeDevice(id)
                // A removed ID with no bridge information is cleared locally and is not reported
                // as failed.
                if (bridgeDevice == null) {
                    // 设备不存在，无需发送，直接更新状态
                    deviceManager.markSynced(id, false)
                    continue
                }
                val success = publishDeviceInformation(bridgeDevice, false)
                // On failure the ID stays marked as synced, so it is in previousIds again on the
                // next sync and the removal is retried.
                if (success) deviceManager.markSynced(id, false)
                else failedIds.add(id)
            }
            if (batchIndex < removeBatches.lastIndex) delay(SYNC_BATCH_INTERVAL_MS)
        }

        return failedIds
    }

    /**
     * 通过 Matter 桥接服务发送单台设备的同步指令。
     */
    suspend fun publishDeviceInformation(device: BTHomeDeviceInformation, isSyncMatter: Boolean): Boolean {
        val serviceHub = ServiceHub.getInstance(context)
        val matterBridgeService = serviceHub.getMatterBridgeService()
        val result = coroutineScope {
            // coroutineScope returns only after every coroutine launched in this scope completes.
            // The Boolean is therefore read only after that work ends.
            CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                matterBridgeService?.handleDeviceMatterSync(
                    device.serialNumber,
                    isSyncMatter,
                    callback
                )
            }
        }
        return result
    }

    /**
     * 设备删除时的取消同步通知。
     * 不更新本地同步状态。
     */
    suspend fun publishMatterDeviceDeleted(device: BTHomeDeviceInformation): Boolean {
        val serviceHub = ServiceHub.getInstance(context)
        val matterBridgeService = serviceHub.getMatterBridgeService()
        val result = coroutineScope {
            CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                matterBridgeService?.handleDeviceMatterSync(
                    device.serialNumber,
                    false,
                    callback
                )
            }
        }
        return result
    }

    /**
     * 云侧单设备删除同步。
     *
     * 仅当设备已同步时才发送删除通知。
     */
    suspend fun deleteSync(deviceId: String): Boolean {
        // An ID with no bridge information counts as success. So does a device that is not synced,
        // further below.
        val bridgeDevice = deviceManager.getBridgeDevice(deviceId) ?: return true
        val deviceInfo = deviceManager.getDevice(deviceId)
        if (deviceInfo?.isSynced == true) {
            return publishMatterDeviceDeleted(bridgeDevice)
        }
        return true
    }

    companion object {
        /**
         * Five sends per batch, with a 200 ms pause between batches.
         */
        private const val SYNC_BATCH_SIZE = 5
        private const val SYNC_BATCH_INTERVAL_MS = 200L
    }
}
