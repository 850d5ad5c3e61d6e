/*
 * Invoked with a callback, asks the given Matter bridge service to handle the deleted-device
 * effect for this sub-device's id; DeviceLeftLauncher builds and launches it.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.SubDevice

/** 设备离网时，通过 [IMatterBridgeService] 处理该设备删除后的副作用，并把结果交给回调。 */
internal class DeviceLeftEffect(
    private val matterBridgeService: IMatterBridgeService,
    private val subDevice: SubDevice
) : suspend (com.galrenex.common.model.IPromiseCallback) -> Unit {
    override suspend fun invoke(callback: com.galrenex.common.model.IPromiseCallback) {
        // Only the device id is passed on, and the callback goes with it unchanged.
        matterBridgeService.handleDeviceDeletedEffect(subDevice.deviceid, callback)
    }
}
