/*
 * Sends a play or pause request and shows a loading animation in place of the play icon while it
 * runs; the holder's flag and views go back to idle only when the request fails.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.util.Log
import android.view.View
import com.galrenex.common.model.MusicPlayAction

internal suspend fun requestPlayPause(
    holder: MusicPlayerViewHolder,
    deviceId: String,
    playAction: MusicPlayAction
) {
    try {
        // The pending flag and the loading view are set before the request starts, so they cover
        // the whole call.
        holder.changePlayState = true
        holder.lavPlayLoading?.visibility = View.VISIBLE
        holder.ivPlay?.visibility = View.GONE
        val map = holder.musicPlayerDelegate.setPlayAction(playAction)
        val result = holder.changeDeviceStatusWithErrorHandle(deviceId, map)
        // A nonzero result counts as failure and restores the idle state; a result of zero leaves
        // the loading view visible here.
        if (result != 0) {
            holder.changePlayState = false
            holder.lavPlayLoading?.visibility = View.GONE
            holder.ivPlay?.visibility = View.VISIBLE
        }
    } catch (e: Exception) {
        // An exception from either call restores the same idle state before it is logged.
        holder.changePlayState = false
        holder.lavPlayLoading?.visibility = View.GONE
        holder.ivPlay?.visibility = View.VISIBLE
        Log.d("MusicPlayerViewHolder", "request status change fail : $e")
    }
}
