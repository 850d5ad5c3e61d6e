/*
 * Handles removal of a fabric by deleting its stored record, then runs cleanup only when no
 * showable fabrics remain and the deleted one was not hidden. Cleanup removes every remaining
 * stored fabric via MQTT, drops all related devices and sends their IDs to the bridge service for
 * a batch sync. The two remote calls are launched on the service scope without waiting. Any
 * exception is logged, not rethrown.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.utils.CoroutineScopeUtils

internal suspend fun FabricManagerService.handleFabricDeleted(fabricId: String, binder: FabricManagerServiceBinder) {
    try {
        // An unknown ID returns here, so nothing is deleted or cleaned up.
        val deletedFabric = fabricDao.getFabricById(fabricId) ?: return

        fabricDao.deleteFabricById(fabricId)

        // 如果删除后还有可见 Fabric，不执行任何操作
        if (binder.getShowableFabrics().isNotEmpty()) return

        // 如果删除的是隐藏 Fabric，不执行任何操作
        if (binder.isHiddenFabric(deletedFabric)) return

        Logger.i("FabricManagerService", "删除最后一个可见 Fabric，处理副作用")

        // 清理所有 Fabric
        val allFabrics = fabricDao.getAllFabrics()
        CoroutineScopeUtils.launchWithoutAwaitResult(scope) {
            binder.batchRemoveFabricsViaMqtt(allFabrics.map { it.compressedFabricId }, it)
        }

        // 清理所有关联设备
        val relatedDeviceIds = RelatedDevicesManager.getInstance(this).getRelatedDeviceIds()
        RelatedDevicesManager.getInstance(this).removeAllRelateDevices()

        // 清理已同步设备缓存
        val matterBridgeService = ServiceHub.getInstance(this).getMatterBridgeService()
            ?: throw IllegalStateException("清除已同步设备缓存时异常，matterBridgeService 为 null")
        CoroutineScopeUtils.launchWithoutAwaitResult(scope) {
            matterBridgeService.handleDeviceMatterSyncBatch(relatedDeviceIds, false, it)
        }
    } catch (e: Exception) {
        Logger.e("FabricManagerService", "handleFabricDeleted Failed: $e")
    }
}
