/*
 * Keeps the slider in step with the device's level percent, fetching a new level flow each time
 * the online status changes.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MatterLightActivity.collectLevelPercentStatus(onlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus>) {
    onlineStatusFlow.collectLatest {
        // A new status cancels this inner collection, and a null flow or null level leaves the
        // slider as it is.
        protocol.getLevelPercentFlow(it, deviceId)?.collectLatest {
            it?.let {
                customSlider.setValue(it.toFloat())
            }
        }
    }
}
