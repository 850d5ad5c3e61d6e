/*
 * Registers a listener for non-sub device changes that works out which device ids vanished and
 * runs the manager's deletion handling for each one. The work runs on the manager's scope under
 * its shared mutex, so change batches never overlap, and the returned subscription handle is
 * stored on the manager.
 */
package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IDevicesChangedListener
import com.galrenex.common.repository.IDeviceRepository
import com.galrenex.matterbridge.service.MatterBridgeService
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * 启动非子设备变化数据收集。
 *
 * 创建监听回调 → 注册到 [IDeviceRepository] → 回写订阅句柄到
 * [MatterBridgeDeviceManager._devicesChangedSubscribeCallback]。
 */
internal suspend fun startNonSubDevicesChangedCollection() {
    val listener = object : IDevicesChangedListener.Stub() {
        override fun onChanged(
            oldList: List<DeviceEntity>,
            newList: List<DeviceEntity>
        ) {
            // onChanged returns at once, and the comparison runs later in a launched coroutine.
            MatterBridgeDeviceManager._scope.launch {
                MatterBridgeDeviceManager._devicesChangedMutex.withLock {
                    // 比对移除的设备
                    val oldIds = oldList.map { it.deviceId }
                    val newIds = newList.map { it.deviceId }.toSet()
                    // Only the old ids absent from the new list remain, so old [a, b, c] with new
                    // [b] gives [a, c].
                    val removedIds = oldIds - newIds
                    Logger.i("MatterBridgeDeviceManager", "移除易微联设备：$removedIds")
                    removedIds.forEach { removeId ->
                        val removedEntity = oldList.find { it.deviceId == removeId }
                        MatterBridgeDeviceManager.handleDeviceDeletedEffect(removeId, removedEntity)
                    }
                }
            }
        }
    }
    val deviceRepository: IDeviceRepository = MatterBridgeService.getDeviceRepository()
    // This assignment replaces any handle stored earlier.
    MatterBridgeDeviceManager._devicesChangedSubscribeCallback =
        deviceRepository.registerNonSubDevicesChangedListener(listener)
}
