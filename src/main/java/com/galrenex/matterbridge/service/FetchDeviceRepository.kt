/*
 * Waits for the service's device repository binder, then wraps it as an IDeviceRepository.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.repository.IDeviceRepository

/**
 * 获取DeviceRepository
 * 
 * @return IDeviceRepository 设备数据仓库接口
 */
internal suspend fun fetchDeviceRepository(): IDeviceRepository {
    // Suspends until the deferred completes; if it completed with an exception, await rethrows it.
    val binder = MatterBridgeService.deviceRepositoryBinderDeferred.await()
    return IDeviceRepository.Stub.asInterface(binder)
}
