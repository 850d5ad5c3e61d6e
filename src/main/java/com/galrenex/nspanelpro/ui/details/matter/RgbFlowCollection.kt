/*
 * Feeds each colour value for one online status to the colour picker update.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal class RgbFlowCollection(private val activity: MatterLightActivity) {
    suspend fun collect(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null flow ends the call without collecting.
        activity.protocol.getRGBFlow(onlineStatus, activity.deviceId)?.collectLatest {
            RgbValueUpdate(activity).update(it)
        }
    }
}
