/*
 * Checks each Zigbee sub-device in the proxy service for Matter-sync support, with one IO
 * coroutine per device in the receiver scope and a five-permit semaphore capping concurrent
 * checks.
 */
package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.matterbridge.service.MatterBridgeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun CoroutineScope.checkOwnZigbeeDevicesMatterSyncSupport() = try {
    val zigbeeProxyService = ServiceHub.getInstance(MatterBridgeService.applicationContext)
        .getZigbeeProxyService() ?: error("zigbeeProxyService 为 null")
    val zigbeeDeviceMap = zigbeeProxyService.zigbeeDeviceMap.values
    Logger.i("MatterBridgeDeviceManager", "屏内现有 ${zigbeeDeviceMap.size} 个 Zigbee 子设备：$zigbeeDeviceMap")
    // 使用 Semaphore 控制并发
    val semaphore = Semaphore(5)
    zigbeeDeviceMap.forEach { deviceId ->
        launch(Dispatchers.IO) {
            semaphore.withPermit { MatterBridgeDeviceManager.checkZigbeeDeviceMatterSyncSupport(deviceId!!) }
        }
    }
} catch (e: Exception) {
    Logger.e("MatterBridgeDeviceManager", "检验屏内所有 Zigbee 设备是否支持同步到 Matter 时发生异常：$e")
}
