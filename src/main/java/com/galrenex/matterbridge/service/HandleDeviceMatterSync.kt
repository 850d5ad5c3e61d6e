/*
 * Forwards one device ID and its sync flag to MatterBridgeDeviceManager, returning its result
 * unchanged.
 */
package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

internal suspend fun handleDeviceMatterSyncTask(
    deviceId: String,
    isSyncMatter: Boolean,
): Boolean {
    return MatterBridgeDeviceManager.handleDeviceMatterSync(deviceId, isSyncMatter)
}
