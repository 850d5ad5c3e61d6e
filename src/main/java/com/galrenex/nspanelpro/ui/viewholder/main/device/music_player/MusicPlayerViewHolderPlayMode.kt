/*
 * Sends a play mode for one device: the holder's delegate turns the mode into a status map, and
 * the holder submits that map for the device.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.util.Log
import com.galrenex.common.model.MusicPlayMode

internal suspend fun requestPlayMode(
    holder: MusicPlayerViewHolder,
    deviceId: String,
    playMode: MusicPlayMode
) {
    try {
        val map = holder.musicPlayerDelegate.setPlayMode(playMode)
        holder.changeDeviceStatusWithErrorHandle(deviceId, map)
    } catch (e: Exception) {
        Log.d("MusicPlayerViewHolder", "request status change fail : $e")
    }
}
