/*
 * Enables or disables the next-track button as the caller decides.
 */
package com.galrenex.nspanelpro.ui.details.music_player

internal fun MusicPlayerActivity.setNextEnabled(enabled: Boolean) {
    ivNext.isEnabled = enabled
}
