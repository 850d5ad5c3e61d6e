/*
 * Stores the play mode on the holder, then redraws the mode controls, so the holder's state
 * matches what the UI shows.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.model.MusicPlayMode

internal class PlayModeUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(playMode: MusicPlayMode) {
        holder.currentPlayMode = playMode
        holder.updatePlayModeUI(playMode)
    }
}
