/*
 * Sets whether the shuffle button is enabled from the flag it is given, called like a function.
 */
package com.galrenex.nspanelpro.ui.details.music_player

internal class ShuffleEnabledUpdater(
    private val activity: MusicPlayerActivity,
) {
    operator fun invoke(canShuffle: Boolean) {
        activity.ivShuffle.isEnabled = canShuffle
    }
}
