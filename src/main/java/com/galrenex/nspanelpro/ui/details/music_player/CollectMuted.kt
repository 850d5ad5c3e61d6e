/*
 * Follows the device's muted flow and recolors the volume slider's progress to show the mute
 * state, logging each emitted value.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.util.Log
import androidx.core.content.ContextCompat
import com.galrenex.common.manager.device.DeviceStatusManager
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MusicPlayerActivity.collectMuted(
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    protocol.getMutedFlow(
        onlineStatus,
        deviceId
    ).collectLatest {
        Log.d(TAG, "muted = $it")
        val color = ContextCompat.getColor(
            this,
            if (it == true) R.color.musicPlayMuted else R.color.skylineBlue
        )
        csVolume.setProgressColor(color)
    }
}
