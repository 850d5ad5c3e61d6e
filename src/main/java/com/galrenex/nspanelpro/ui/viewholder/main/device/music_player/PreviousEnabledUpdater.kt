/*
 * Turns the given flag into the previous button's enabled state, skipping a null button.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

internal class PreviousEnabledUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(canPrev: Boolean) {
        holder.ivPrevious?.isEnabled = canPrev
    }
}
