/*
 * Saves the play state on the holder and sets the play button from the Triple's second flag. It
 * then redraws through one of two UI paths, chosen by singleSwitchState.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.model.MusicPlaybackState

internal class PlayStateUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(
        triple: Triple<MusicPlaybackState, Boolean, Boolean>,
    ) {
        // Only the first two components are read.
        val (playState, playEnabled) = triple

        holder.currentPlayState = playState
        holder.ivPlay?.isEnabled = playEnabled

        if (holder.singleSwitchState) {
            holder.updateSingleSwitchStateUI(playState)
        } else {
            holder.updateMusicPlayerUI(playState)
        }
    }
}
