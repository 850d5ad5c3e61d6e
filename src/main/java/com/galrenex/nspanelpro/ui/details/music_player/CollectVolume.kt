/*
 * Syncs the volume slider and the cached currentVolume with the device's volume flow, logging
 * every emission, nulls included.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MusicPlayerActivity.collectVolume(
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    protocol.getVolumeFlow(
        onlineStatus,
        deviceId
    ).collectLatest {
        Log.d(TAG, "volume = $it")
        // A missing volume report leaves the slider where it is.
        if (it == null) return@collectLatest
        // Keeps the last non-null volume on the activity alongside the slider value.
        currentVolume = it
        csVolume.setValue(it)
    }
}
