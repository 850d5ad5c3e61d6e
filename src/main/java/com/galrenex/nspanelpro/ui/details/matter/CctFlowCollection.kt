/*
 * Feeds each colour-temperature value for one online status to the picker.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal class CctFlowCollection(private val activity: MatterLightActivity) {
    suspend fun collect(onlineStatus: DeviceStatusManager.OnlineStatus) {
        // A null flow ends the call at once without collecting.
        activity.protocol.getCCTFlow(onlineStatus, activity.deviceId)?.collectLatest {
            CctValueUpdate(activity).update(it)
        }
    }
}
