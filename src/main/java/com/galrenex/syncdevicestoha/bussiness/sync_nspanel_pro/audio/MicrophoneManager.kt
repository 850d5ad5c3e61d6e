package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.recorder.RecorderController
import com.galrenex.common.manager.recorder.sink.WavSink
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.constant.AudioConstant
import com.galrenex.syncdevicestoha.model.AudioEvent
import com.galrenex.syncdevicestoha.model.MicrophoneInfo
import com.galrenex.syncdevicestoha.model.MicrophoneUpdateParams
import com.galrenex.syncdevicestoha.model.RecordingFile
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.google.gson.Gson
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 麦克风录制管理器
 */
object MicrophoneManager {
    
    private const val TAG = "MicrophoneManager"
    
    private val recorder by lazy {
        RecorderController(WavSink())
    }

    private var recordingJob: Job? = null
    
    private suspend fun sendRecordingUpdated(recordingDuration: Float) {
        val topic = "bridge/system/audio/state/updated"
        
        val payload = mapOf(
            "microphone" to mapOf(
                "recording_duration" to recordingDuration.toInt()
            )
        )
        
        val payloadJson = Gson().toJson(payload)
        Logger.i(TAG, "同步录制时长：$payloadJson")
        
        MQTTConfigManager.mqttManager.publishWithoutResponse(topic, payloadJson)
    }
    
    private fun getLastRecordingFileInfo(): RecordingFile? {
        val fileName = SecureConfigManager.getString(AudioConstant.LAST_RECORDING_FILE_NAME)
        // Returns null when the stored name matches no file in the current list.
        return AudioManager.recordingFileList.firstOrNull { it.fileName == fileName }
    }
    
    private fun startRecording() {
        // Any recording in progress is stopped first, and its timers cancelled, so a second start
        // never leaves two recordings or stale timers running.
        stopRecording()
        SpeakerManager.stopPlaying()
        
        val formatter = DateTimeFormatter.ofPattern("'rec_'yyyyMMdd_HHmmss'.wav'")
        val fileName = LocalDateTime.now().format(formatter)
        Logger.i(TAG, "录制信息：fileName=$fileName")
        
        val outFile = File(AudioManager.audioDir, fileName)
        val startTime = System.currentTimeMillis()
        
        recorder.start(outFile, object : RecorderController.RecordingFinishedListener {
            override fun onFinished() {
                Logger.i(TAG, "录制结束")
                // The file list is rebuilt from the directory after recording ends, so the new
                // file and its final size are picked up.
                AudioManager.lifecycleScope.launch(Dispatchers.IO) {
                    AudioManager.initRecordingFileListFromDir()
                    AudioManager.sendAudioInformation()
                }
            }
        })
        
        // The name is stored as soon as recording starts, so getMicrophoneInfo reports this file
        // as the latest even before it appears in the file list.
        SecureConfigManager.putString(AudioConstant.LAST_RECORDING_FILE_NAME, fileName)
        
        // The job groups the 60-second cap and the progress loop, so cancelling it in
        // stopRecording ends both; a stop from either path also cancels the other.
        recordingJob = AudioManager.lifecycleScope.launch {
            // 录制时长上限 60 秒
            launch(Dispatchers.IO) {
                delay(AudioConstant.RECORDING_MAX_DURATION)
                Logger.w(TAG, "达到最大录制时间，主动结束录制")
                stopRecording()
            }
            
            // 录制期间每 2 秒上报一次已录制时长
            launch(Dispatchers.IO) {
                // The loop ends on its own once the recorder stops, so progress updates cease even
                // when the recording ends without the job being cancelled.
                while (recorder.isRecording()) {
                    // Elapsed seconds since start, e.g. 5500 ms gives 5.5, which is sent truncated
                    // to 5.
                    val duration = (System.currentTimeMillis() - startTime) / 1000f
                    sendRecordingUpdated(duration)
                    delay(AudioConstant.RECORDING_DURATION_UPDATED_INTERVAL)
                }
            }
        }
    }
    
    fun stopRecording() {
        recordingJob?.cancel()
        recordingJob = null
        recorder.stop()
    }
    
    /**
     * 处理麦克风请求
     */
    suspend fun handleMicrophone(data: MicrophoneUpdateParams): AudioEvent {
        return try {
            withContext(Dispatchers.IO) {
                // 处理开始录制
                if (data.action == "start") {
                    // At most 10 recordings are kept; starting is refused once the list holds 10
                    // or more.
                    if (AudioManager.recordingFileList.size >= AudioConstant.MAX_RECORDING_COUNT) {
                        Logger.e(TAG, "达到最大录制个数")
                        return@withContext AudioEvent.RecordingLimitReached
                    }
                    
                    if (SystemSettingManager.getMicrophoneMute()) {
                        Logger.e(TAG, "麦克风已静音")
                        return@withContext AudioEvent.MicrophoneIsMuted
                    }
                    
                    Logger.i(TAG, "开始麦克风录制")
                    startRecording()
    
                }
                
                // 处理结束录制
                if (data.action == "stop") {
                    Logger.i(TAG, "结束麦克风录制")
                    stopRecording()
                }
                
                // 同步获取录音文件信息
                AudioManager.sendAudioInformation()
                
                AudioEvent.Success
            }
        } catch (e: Exception) {
            Logger.e(TAG, "handleMicrophone Fail: $e")
            Log.e(TAG, "handleMicrophone Fail: ", e)
            AudioEvent.RecordingFailed
        }
    }
    
    fun getMicrophoneInfo(): MicrophoneInfo {
        val lastRecordingFileInfo = getLastRecordingFileInfo()
        return MicrophoneInfo(
            rec_status = if (recorder.isRecording()) "Recording" else "Stopped",
            last_rec_name = lastRecordingFileInfo?.fileName ?: "",
            last_rec_size = if (lastRecordingFileInfo != null) (lastRecordingFileInfo.size / 1024f) else 0f,
            last_rec_duration = if (lastRecordingFileInfo != null) (lastRecordingFileInfo.duration / 1000f).toInt() else 0,
            last_rec_format = lastRecordingFileInfo?.format ?: ""
        )
    }

    fun destroy() {
        Logger.i(TAG, "销毁 MicrophoneManager，释放资源")
        recorder.release() // 释放录制器资源
    }

}
