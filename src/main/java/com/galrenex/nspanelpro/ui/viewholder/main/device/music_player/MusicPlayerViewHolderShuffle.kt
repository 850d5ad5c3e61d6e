/*
 * Toggles shuffle on a device by requesting the opposite of the holder's currentShuffle value, and
 * logs any failure.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.util.Log

internal suspend fun requestShuffle(holder: MusicPlayerViewHolder, deviceId: String) {
    try {
        val map = holder.musicPlayerDelegate.setShuffle(!holder.currentShuffle)
        holder.changeDeviceStatusWithErrorHandle(deviceId, map)
    } catch (e: Exception) {
        Log.d("MusicPlayerViewHolder", "request status change fail : $e")
    }
}
