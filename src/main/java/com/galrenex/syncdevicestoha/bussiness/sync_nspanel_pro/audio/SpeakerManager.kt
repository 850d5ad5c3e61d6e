/*
 * Controls the device speaker: handleSpeaker saves the requested play mode, duration, selected
 * file or address into SecureConfigManager, then starts or stops playback. startPlaying reads
 * those settings back, resolves a local file or address, and starts the shared AudioPlayer. The
 * player's listener callbacks launch coroutines in AudioManager.lifecycleScope that report
 * progress, completion and errors over MQTT. playingAudioInfo and playingJob are shared by the
 * callbacks and stopPlaying, so settings must be written before startPlaying reads them.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.recorder.AudioPlayer
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.constant.AudioConstant
import com.galrenex.syncdevicestoha.model.AudioEvent
import com.galrenex.syncdevicestoha.model.RecordingFile
import com.galrenex.syncdevicestoha.model.SpeakerInfo
import com.galrenex.syncdevicestoha.model.SpeakerUpdateParams
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.syncdevicestoha.mqtt.PlayMode
import com.google.gson.Gson
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SpeakerManager {
    // 当前播放的音频的相关信息
    var playingAudioInfo: RecordingFile? = null

    private val player: AudioPlayer by lazy { AudioPlayer() }

    /**
     * Parent coroutine started in onStart; cancelling it also cancels its three child coroutines
     * (info sync, duration timer, progress loop).
     */
    private var playingJob: Job? = null

    /**
     * These getters re-read the stored setting on every access, so values saved by handleSpeaker
     * apply on the next read; defaults are PlayOnce and 60 seconds.
     */
    private val playMode: String
        get() = SecureConfigManager.getString(AudioConstant.PLAY_MODE, PlayMode.PlayOnce.value)

    private val audioAddress: String
        get() = SecureConfigManager.getString(AudioConstant.AUDIO_ADDRESS, "")

    private val customPlayDuration: Int
        get() = SecureConfigManager.getInt(AudioConstant.CUSTOM_PLAY_DURATION, 60)

    val selectedAudio: String
        get() = SecureConfigManager.getString(AudioConstant.SELECTED_AUDIO, AudioConstant.NO_SELECT)

    /**
     * Returns null only when nothing is selected; otherwise throws IllegalStateException if the
     * canonical path leaves audioDir (for example a name like "../x.mp3") or the file does not
     * exist.
     */
    val selectedAudioFile: File?
        get() {
            val audio = selectedAudio
            if (audio == AudioConstant.NO_SELECT) return null
            val baseDir = File(AudioManager.audioDir.toString()).canonicalFile
            val file = File(AudioManager.audioDir, audio)
            check(file.canonicalFile.toPath().startsWith(baseDir.toPath())) { "音频文件 $audio 不在音频目录中" }
            check(file.exists()) { "音频文件 $audio 不存在" }
            return file
        }

    /**
     * Preparing is checked before Playing; audio_total_duration turns milliseconds into whole
     * seconds, for example 95500 ms becomes 95.
     */
    fun getSpeakerInfo() = SpeakerInfo(
        play_status = if (player.isPreparing()) "Preparing"
        else if (player.isPlaying()) "Playing"
        else "Stopped",
        play_mode = playMode,
        audio_address = audioAddress,
        selected_audio = selectedAudio,
        play_title = playingAudioInfo?.fileName ?: "",
        custom_play_duration = customPlayDuration,
        audio_total_duration = playingAudioInfo?.let { (it.duration / 1000F).toInt() } ?: 0,
        audio_format = playingAudioInfo?.format ?: ""
    )

    /**
     * With Gson's default settings, null map entries are left out, so a call with only playPercent
     * = 100 sends {"speaker":{"play_percent":100}}.
     */
    private suspend fun sendSpeakerUpdated(playPercent: Int? = null, playError: String? = null) {
        val speaker = mapOf(
            "speaker" to mapOf(
                "play_percent" to playPercent,
                "play_error" to playError,
            )
        )
        val data = Gson().toJson(speaker)

        Logger.i(TAG, "同步播放状态：$data")
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            "bridge/system/audio/state/updated",
            data
        )
    }

    /**
     * Stops current playback and any microphone recording first, so only one audio session runs;
     * errors thrown here reach handleSpeaker, which returns PlaybackFailed.
     */
    private fun startPlaying() {
        stopPlaying()
        MicrophoneManager.stopRecording()

        val selectedAudio = selectedAudio
        val selectedAudioFile =
            if (selectedAudio != AudioConstant.NO_SELECT) selectedAudioFile
                ?: error("找不到音频文件")
            else null
        val audioAddress = audioAddress.takeIf { it.isNotBlank() }

        // A selected file takes priority over the address; if neither is set, this throws.
        val path = selectedAudioFile?.absolutePath
            ?: audioAddress
            ?: error("无播放地址")

        // 播放配置
        val playMode = playMode
        // CustomDuration loops the audio like Loop mode, and the timer below ends it.
        val repeat = playMode == PlayMode.CustomDuration.value || playMode == PlayMode.Loop.value
        val customDuration = playMode == PlayMode.CustomDuration.value
        val customPlayDuration = customPlayDuration

        Logger.i(
            TAG,
            "播放信息：selectedAudio=$selectedAudio | " +
                "audioAddress=$audioAddress  | " +
                "playMode=$playMode | " +
                "customPlayDuration=$customPlayDuration"
        )

        player.start(
            AudioManager.applicationContext,
            path,
            isLooping = repeat,
            listener = object : AudioPlayer.PlaybackStateListener {
                override fun onStart() {
                    Logger.d(TAG, "on start")
                    // In custom-duration mode progress is measured by wall-clock time from here,
                    // because the looping player position restarts each loop.
                    val startTime = System.currentTimeMillis()
                    // The info is looked up by file name and stays null if the list has no match;
                    // an external address uses the player's reported duration.
                    if (selectedAudio != AudioConstant.NO_SELECT) {
                        playingAudioInfo =
                            AudioManager.recordingFileList.find { it.fileName == selectedAudio }
                    } else if (audioAddress != null) {
                        playingAudioInfo = RecordingFile("External Audio", "Unknown", player.getDuration() ?: 0L, 0)
                    }

                    playingJob = AudioManager.lifecycleScope.launch {
                        launch(Dispatchers.IO) {
                            AudioManager.sendAudioInformation()
                        }

                        // 自定义播放
                        launch(Dispatchers.Default) {
                            if (customDuration) {
                                delay(customPlayDuration * 1000L)
                                Logger.i(TAG, "达到最大自定义播放时长，主动结束播放")
                                sendSpeakerUpdated(100)
                                stopPlaying()
                            }
                        }

                        // 上报播放进度
                        launch(Dispatchers.IO) {
                            // Repeats every PLAYING_PERCENT_UPDATED_INTERVAL while the player
                            // plays; in Loop mode the check below breaks on the first pass, so no
                            // progress is sent.
                            while (player.isPlaying()) {
                                if (playMode != PlayMode.CustomDuration.value && playMode != PlayMode.PlayOnce.value) break // Loop 模式不需要上报进度

                                val currentDuration =
                                    if (customDuration) System.currentTimeMillis() - startTime
                                    else withContext(Dispatchers.Main) { player.getCurrentPosition() ?: 0L }

                                val totalDuration =
                                    if (customDuration) customPlayDuration * 1000L
                                    else playingAudioInfo?.duration ?: 0L

                                Logger.d(TAG, "当前播放时长=$currentDuration | 总时长=$totalDuration")

                                // Result is clamped to 0..100, and 0 is sent when the total is
                                // unknown. Example: 30000 ms of 120000 ms gives 25; 45 s elapsed
                                // of a 60 s custom duration gives 75.
                                val percent = if (totalDuration > 0L) (currentDuration / totalDuration.toFloat() * 100).coerceIn(0f, 100f).roundToInt() else 0

                                withContext(Dispatchers.IO) {
                                    sendSpeakerUpdated(playPercent = percent)
                                    delay(AudioConstant.PLAYING_PERCENT_UPDATED_INTERVAL)
                                }
                            }
                        }
                    }
                }

                // Only a natural end in PlayOnce mode sends 100 percent; every finish clears the
                // playing info and refreshes the audio information.
                override fun onFinished(finishType: AudioPlayer.FinishType) {
                    Logger.i(TAG, "播放结束")
                    playingAudioInfo = null

                    if (finishType == AudioPlayer.FinishType.ENDED) {
                        if (playMode == PlayMode.PlayOnce.value) {
                            Logger.i(TAG, "音频正常播放完毕，上报进度 100")
                            AudioManager.lifecycleScope.launch(Dispatchers.IO) {
                                sendSpeakerUpdated(playPercent = 100)
                            }
                        }
                    }

                    AudioManager.lifecycleScope.launch(Dispatchers.IO) {
                        AudioManager.sendAudioInformation()
                    }
                }

                override fun onError(errorType: AudioPlayer.ErrorType) {
                    Logger.i(TAG, "播放异常：errorType=$errorType")

                    // Each AudioPlayer error type maps to an AudioEvent reason that is sent as
                    // play_error.
                    val reason = when (errorType) {
                        AudioPlayer.ErrorType.BUFFERING_FAILED -> AudioEvent.AudioFailedToLoad.reason
                        AudioPlayer.ErrorType.UNKNOWN -> AudioEvent.PlaybackFailed.reason
                    }

                    AudioManager.lifecycleScope.launch(Dispatchers.IO) {
                        sendSpeakerUpdated(playError = reason)
                    }
                }
            }
        )
    }

    /**
     * Cancels the reporting coroutines before stopping the player, and clears playingAudioInfo, so
     * getSpeakerInfo no longer shows a title.
     */
    fun stopPlaying() {
        playingJob?.cancel()
        playingJob = null
        playingAudioInfo = null
        player.stop()
    }

    /**
     * Each field is optional, and null leaves that setting unchanged. A selected file and an
     * address exclude each other: saving one removes the other, and if both are sent the address
     * is applied last and wins. Actions other than "start" or "stop" only update settings. Any
     * exception returns PlaybackFailed.
     */
    suspend fun handleSpeaker(data: SpeakerUpdateParams): AudioEvent {
        return try {
            withContext(Dispatchers.IO) {
                val action = data.action
                val playMode = data.play_mode
                val playDuration = data.play_duration
                val selectedFile = data.selected_file
                val audioAddress = data.audio_address

                playMode?.let {
                    Logger.i(TAG, "设置播放模式：$it")
                    SecureConfigManager.putString(AudioConstant.PLAY_MODE, playMode)
                }

                playDuration?.let {
                    Logger.i(TAG, "设置自定义播放时长：$playDuration")
                    SecureConfigManager.putInt(AudioConstant.CUSTOM_PLAY_DURATION, playDuration)
                }

                // 预装音频和自定义音频同一时间只能存在一个
                selectedFile?.let {
                    Logger.i(TAG, "设置选中播放音频：$selectedFile")
                    SecureConfigManager.putString(AudioConstant.SELECTED_AUDIO, selectedFile)
                    SecureConfigManager.remove(AudioConstant.AUDIO_ADDRESS)
                }

                audioAddress?.let {
                    Logger.i(TAG, "设置输入的自定义音频地址：$audioAddress")
                    SecureConfigManager.putString(AudioConstant.AUDIO_ADDRESS, audioAddress)
                    SecureConfigManager.remove(AudioConstant.SELECTED_AUDIO)
                }

                if (action == "start") {
                    Logger.i(TAG, "开始扬声器播放")
                    startPlaying()
                }

                if (action == "stop") {
                    Logger.i(TAG, "结束扬声器播放")
                    stopPlaying()
                }

                // Sent after every request, so the current settings and play status are reported
                // even when no action was given.
                AudioManager.sendAudioInformation()

                AudioEvent.Success
            }
        } catch (e: Exception) {
            Logger.e(TAG, "handleSpeaker Fail: $e")
            Log.e(TAG, "handleSpeaker Fail: ", e)
            AudioEvent.PlaybackFailed
        }
    }

    /**
     * Releases the lazily created player; stopPlaying is not called here.
     */
    fun destroy() {
        Logger.i(TAG, "销毁 SpeakerManager，释放资源")
        player.release()
    }

    private const val TAG = "SpeakerManager"
}
