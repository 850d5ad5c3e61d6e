/*
 * Collects the colour-mode flow for one online status and hands each value to the activity's
 * light-type change.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal class LightModeFlowCollection(private val activity: MatterLightActivity) {
    suspend fun collect(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null flow returns without collecting.
        activity.protocol.getColorModeFlow(onlineStatus, activity.deviceId)?.collectLatest {
            LightModeValueUpdate(activity).update(it)
        }
    }
}
