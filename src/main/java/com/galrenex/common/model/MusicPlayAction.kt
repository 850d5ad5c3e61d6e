/*
 * Playback commands, each paired with a fixed string value.
 */
package com.galrenex.common.model

enum class MusicPlayAction(val value: String) {
    PLAY("Play"),
    PAUSE("Pause"),
    SKIP("Skip"),
    SKIP_TO_PREVIOUS("SkipToPrevious"),
}
