/*
 * Sends all device IDs with one shared sync flag to MatterBridgeDeviceManager, returning its
 * result.
 */
package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

internal suspend fun handleDeviceMatterSyncBatchTask(
    deviceIds: List<String>,
    isSyncMatter: Boolean,
): Boolean {
    return MatterBridgeDeviceManager.handleDeviceMatterSyncBatch(deviceIds, isSyncMatter)
}
