/*
 * Turns the given flag into the next button's enabled state, skipping a null button.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

internal class NextEnabledUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(canNext: Boolean) {
        holder.ivNext?.isEnabled = canNext
    }
}
