/*
 * Sets the repeat button from the flag only if the mode after the holder's last stored
 * currentPlayMode is PLAY_MODE_ORDER; otherwise the button keeps its state.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import com.galrenex.common.model.MusicPlayMode

internal class RepeatEnabledInOrderUpdater(
    private val holder: MusicPlayerViewHolder,
) {
    fun update(canNext: Boolean) {
        if (holder.currentPlayMode.next() == MusicPlayMode.PLAY_MODE_ORDER) {
            holder.ivRepeat?.isEnabled = canNext
        }
    }
}
