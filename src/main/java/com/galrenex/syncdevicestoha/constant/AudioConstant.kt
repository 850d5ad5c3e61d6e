/*
 * Holds shared audio settings: accepted file extensions, recording and playback limits, preference
 * key strings, and update intervals given in milliseconds.
 */
package com.galrenex.syncdevicestoha.constant

object AudioConstant {
    /**
     * Entries are lowercase and carry no leading dot.
     */
    val AUDIO_EXTENSIONS = setOf("mp3", "wav", "m4a", "aac", "ogg", "flac", "amr")

    const val MAX_RECORDING_COUNT = 10
    const val PLAY_ENDED = 4

    // 播放模式和选中的音频
    const val PLAY_MODE = "PLAY_MODE"
    const val SELECTED_AUDIO = "SELECTED_AUDIO"
    const val LAST_RECORDING_FILE_NAME = "LAST_RECORDING_FILE_NAME"
    const val CUSTOM_PLAY_DURATION = "CUSTOM_PLAY_DURATION"
    const val AUDIO_ADDRESS = "AUDIO_ADDRESS"
    const val NO_SELECT = "No select"

    const val RECORDING_MAX_DURATION = 60000L // 60秒
    const val RECORDING_DURATION_UPDATED_INTERVAL = 2000L // 2秒更新一次录音时长显示
    const val PLAYING_PERCENT_UPDATED_INTERVAL = 2000L // 2秒更新一次播放百分比显示
}
