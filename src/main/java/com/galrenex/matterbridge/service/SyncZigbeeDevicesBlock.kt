/*
 * Syncs the Zigbee sub-devices named in a payload to Matter, then passes the manager's success and
 * fail results to the callback through a one-shot block.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback
import com.galrenex.common.model.SubDeviceMatterSyncPayload
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

/**
 * 同步 Zigbee 子设备批处理请求。
 */
private class SyncZigbeeDevicesBlock(
    private val payload: SubDeviceMatterSyncPayload,
    private val callback: ISubDevicesMatterSyncResultCallback
) {
    suspend operator fun invoke() {
        // The result is destructured into its first two components.
        val (success, fail) =
            MatterBridgeDeviceManager.syncZigbeeDevicesToMatterBySerialNumbers(payload)

        // Runs only after the sync finishes; if the sync throws, the callback is never called.
        callback.onResult(success, fail)
    }
}

internal suspend fun syncZigbeeDevicesToMatterBySerialNumbersTask(payload: SubDeviceMatterSyncPayload, callback: ISubDevicesMatterSyncResultCallback) = SyncZigbeeDevicesBlock(payload, callback)()
