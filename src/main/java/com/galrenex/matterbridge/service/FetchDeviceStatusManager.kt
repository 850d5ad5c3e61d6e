/*
 * Awaits the device status manager binder and returns it as an IDeviceStatusManager.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.manager.IDeviceStatusManager

/**
 * 获取DeviceStatusManager
 * 
 * @return IDeviceStatusManager 设备状态管理器接口
 */
internal suspend fun fetchDeviceStatusManager(): IDeviceStatusManager {
    val binder = MatterBridgeService.deviceStatusManagerBinderDeferred.await()
    // asInterface gives the local object when in-process, otherwise a binder proxy.
    return IDeviceStatusManager.Stub.asInterface(binder)
}
