/*
 * Syncs the BLE remote devices named in a payload to Matter, then passes the manager's success and
 * fail results to the callback through a one-shot block.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.model.BleRemoteDeviceMatterSyncPayload
import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

/**
 * 同步 BLE 遥控器设备批处理请求。
 */
private class SyncBleRemoteDevicesBlock(
    private val payload: BleRemoteDeviceMatterSyncPayload,
    private val callback: ISubDevicesMatterSyncResultCallback
) {
    suspend operator fun invoke() {
        // The manager's result is destructured into its first two components.
        val (success, fail) =
            MatterBridgeDeviceManager.syncBleRemoteDevicesToMatterBySerialNumbers(payload)

        // Runs only after the sync finishes; if the sync throws, the callback is never called.
        callback.onResult(success, fail)
    }
}

internal suspend fun syncBleRemoteDevicesToMatterBySerialNumbersTask(payload: BleRemoteDeviceMatterSyncPayload, callback: ISubDevicesMatterSyncResultCallback) = SyncBleRemoteDevicesBlock(payload, callback)()
