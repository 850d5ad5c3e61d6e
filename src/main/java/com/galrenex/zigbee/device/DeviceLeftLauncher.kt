/*
 * Runs when a sub-device leaves: it gets the Matter bridge service from ServiceHub and hands a
 * DeviceLeftEffect for that device to CoroutineScopeUtils.launchWithAwaitResult in the caller's
 * scope.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.zigbee.ZigbeeService

import kotlinx.coroutines.CoroutineScope

/** 设备离网：获取 [ServiceHub] 中的 Matter Bridge 服务，并等待其清理该设备的副作用。 */
internal class DeviceLeftLauncher(
    private val subDevice: SubDevice
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The !! throws NullPointerException if ZigbeeService.applicationContext has not been set
        // before this runs.
        val context = ZigbeeService.applicationContext!!
        val hub = ServiceHub.getInstance(context)
        val matterBridgeService = hub.getMatterBridgeService()
        // With no bridge service, the failure is only logged and no effect is launched.
        if (matterBridgeService == null) {
            Logger.e("ZigbeeManager", "设备离网时清理 Matter Bridge 副作用，matterBridgeService 为 null")
            return
        }
        CoroutineScopeUtils.launchWithAwaitResult(scope, DeviceLeftEffect(matterBridgeService, subDevice))
    }
}
