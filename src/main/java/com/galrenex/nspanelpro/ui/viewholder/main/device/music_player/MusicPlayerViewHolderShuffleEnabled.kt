/*
 * Enables or disables the holder's shuffle button, doing nothing when that view is null.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

internal fun setShuffleEnabled(holder: MusicPlayerViewHolder, enabled: Boolean) {
    holder.ivShuffle?.isEnabled = enabled
}
