/*
 * Runs the manager's deleted-device handling, then returns true whenever that call returns
 * normally.
 */
package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager

internal suspend fun handleDeviceDeletedEffectTask(deviceId: String): Boolean {
    MatterBridgeDeviceManager.handleDeviceDeletedEffect(deviceId)
    return true
}
