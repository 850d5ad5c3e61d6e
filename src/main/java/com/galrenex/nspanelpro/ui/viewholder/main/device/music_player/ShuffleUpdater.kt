/*
 * Stores the shuffle flag on the holder, then redraws the shuffle control with the same value.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

internal class ShuffleUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(shuffle: Boolean) {
        holder.currentShuffle = shuffle
        holder.updateShuffleUI(shuffle)
    }
}
