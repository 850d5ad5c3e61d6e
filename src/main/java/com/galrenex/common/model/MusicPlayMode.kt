/*
 * Three play modes, each set by two flags; next steps through them and fromParams maps a flag pair
 * back to a mode.
 */
package com.galrenex.common.model

/**
 * 播放模式
 * @param repeat 是否循环
 * @param repeatOne 是否循环播放一首歌
 */
enum class MusicPlayMode(val repeat: Boolean, val repeatOne: Boolean) {
    PLAY_MODE_DEFAULT(repeat = false, repeatOne = false),
    PLAY_MODE_ORDER(repeat = true, repeatOne = false),
    PLAY_MODE_SINGLE(repeat = false, repeatOne = true);

    /**
     * Cycles DEFAULT to ORDER to SINGLE and back to DEFAULT.
     */
    fun next(): MusicPlayMode {
        return when (this) {
            PLAY_MODE_DEFAULT -> PLAY_MODE_ORDER
            PLAY_MODE_ORDER -> PLAY_MODE_SINGLE
            PLAY_MODE_SINGLE -> PLAY_MODE_DEFAULT
        }
    }

    companion object {
        fun fromParams(repeat: Boolean, repeatOne: Boolean): MusicPlayMode {
            // No entry has both flags true, so (true, true) falls back to PLAY_MODE_DEFAULT.
            return entries.firstOrNull { it.repeat == repeat && it.repeatOne == repeatOne }
                ?: PLAY_MODE_DEFAULT
        }
    }
}
