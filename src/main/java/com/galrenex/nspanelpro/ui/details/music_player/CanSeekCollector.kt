/*
 * Mirrors the device's can-seek flow onto whether the progress slider takes input; collectLatest
 * drops any earlier handling once a newer value arrives.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal class CanSeekCollector(
    private val activity: MusicPlayerActivity,
    private val onlineStatus: DeviceStatusManager.OnlineStatus
) {
    suspend fun collect() {
        activity.protocol.getCanSeekFlow(onlineStatus, activity.deviceId)
            .collectLatest {
                activity.csProgress.isEnabled = it
            }
    }
}
