/*
 * Drives the same repeat button as CanRepeatCollector, from the can-repeat-one flow, and writes it
 * only while currentPlayMode.next() returns PLAY_MODE_SINGLE.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.MusicPlayMode
import kotlinx.coroutines.flow.collectLatest

internal class CanRepeatOneCollector(
    private val activity: MusicPlayerActivity,
    private val onlineStatus: DeviceStatusManager.OnlineStatus,
) {
    suspend fun collect() {
        activity.protocol.getCanRepeatOneFlow(onlineStatus, activity.deviceId)
            .collectLatest { enabled ->

                if (activity.currentPlayMode.next() == MusicPlayMode.PLAY_MODE_SINGLE) {
                    // Because each collector writes only for its own mode, the two do not
                    // overwrite each other on one emission. A value skipped here is not replayed
                    // when the mode changes.
                    activity.ivRepeat.isEnabled = enabled
                }
            }
    }
}
