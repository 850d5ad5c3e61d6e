/*
 * Sends a play action for one device: the holder's delegate turns the action into a status map,
 * and the holder submits that map for the device.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.util.Log
import com.galrenex.common.model.MusicPlayAction

internal suspend fun requestPlayAction(
    holder: MusicPlayerViewHolder,
    deviceId: String,
    playAction: MusicPlayAction
) {
    try {
        val map = holder.musicPlayerDelegate.setPlayAction(playAction)
        holder.changeDeviceStatusWithErrorHandle(deviceId, map)
    } catch (e: Exception) {
        Log.d("MusicPlayerViewHolder", "request status change fail : $e")
    }
}
