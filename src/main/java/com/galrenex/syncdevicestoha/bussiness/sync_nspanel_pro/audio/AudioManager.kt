/*
 * Keeps an in-memory list of recorded audio files that mirrors an app-private folder, and
 * publishes that list with microphone and speaker info as a retained MQTT message. initialize must
 * run first: it stores the context and scope, creates the folder and fills the list, and later
 * calls rely on these lateinit fields. Update requests are routed to the microphone or speaker
 * handlers or to local file deletion, and failures come back as AudioEvent values instead of
 * exceptions. The list is a synchronized list, and bulk reads and replacement lock on it
 * explicitly.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.constant.AudioConstant
import com.galrenex.syncdevicestoha.model.AudioEvent
import com.galrenex.syncdevicestoha.model.AudioInformation
import com.galrenex.syncdevicestoha.model.AudioUpdateParams
import com.galrenex.syncdevicestoha.model.FileUpdateParams
import com.galrenex.syncdevicestoha.model.RecordingFile
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConstant
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.paho.mqttv5.common.packet.UserProperty

/**
 * 音频管理器
 * @property audioDir 录音存储目录
 * @property recordingFileList 用于存放所有的录音文件
 */
object AudioManager {
    private const val TAG = "AudioManager"

    // 使用方注入
    lateinit var audioDir: File
    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
    lateinit var lifecycleScope: LifecycleCoroutineScope
    /**
     * Single calls on a synchronized list lock on their own, but iterating (map, clear plus
     * addAll) needs the explicit synchronized blocks used below.
     */
    val recordingFileList: MutableList<RecordingFile> by lazy {
        Collections.synchronizedList(ArrayList<RecordingFile>())
    }

    /** 初始化音频系统，并从存储中加载录音文件列表 */
    suspend fun initialize(context: Context, scope: LifecycleCoroutineScope) {
        applicationContext = context
        lifecycleScope = scope
        // 初始化录音文件夹
        initAudioDir()
        // 初始化录音文件列表
        initRecordingFileListFromDir()
    }

    /** 初始化录音文件夹，确保存在 */
    suspend fun initAudioDir() {
        withContext(Dispatchers.IO) {
            // The folder lives under the app's internal files directory.
            audioDir = File(applicationContext.filesDir, "audio_recordings")
            if (!audioDir.exists()) {
                // A failed mkdirs is only logged, so later listing finds nothing and the list ends
                // up empty.
                val mkTopDir = audioDir.mkdirs() // 创建目录，包括所有必要的父目录
                Logger.i(TAG, "创建录音文件夹是否成功：$mkTopDir")
            }
        }
    }

    /** 初始化录音文件列表，从存放的录音文件夹中读取 */
    suspend fun initRecordingFileListFromDir() {
        withContext(Dispatchers.IO) {
            Logger.i(TAG, "开始从文件目录中读取所有录音")
            // Entries are collected first and then replace the list in one step, so a repeated
            // call rebuilds the list instead of appending duplicates.
            val loadedFileList = mutableListOf<RecordingFile>()
            val deleteFileList = mutableListOf<File>()
            // listFiles returns null if the folder is missing or unreadable, which leaves the list
            // empty; sorting makes the list newest-first.
            audioDir.listFiles()?.sortedByDescending { it.lastModified() }?.forEach { file ->
                val fileName = file.name
                try {
                    // Any failed check or error throws, is caught below, and queues the entry for
                    // deletion, so non-audio entries are removed from the folder.
                    check(file.isFile) { "不是文件" }
                    val ext = file.extension.lowercase()
                    check(AudioConstant.AUDIO_EXTENSIONS.contains(ext)) { "不是中控屏支持的音频格式" }
                    val metaRetriever = MediaMetadataRetriever()
                    metaRetriever.setDataSource(file.absolutePath)
                    // Duration comes back as a millisecond string, for example "3500" becomes
                    // 3500L; a missing or non-numeric value fails the file.
                    val durationMs = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toLongOrNull() ?: error("读取播放时长失败")
                    val recordingFile = RecordingFile(
                        fileName = fileName,
                        format = ext,
                        duration = durationMs,
                        size = file.length()
                    )
                    Logger.i(TAG, "加载音频完成：$recordingFile")
                    loadedFileList.add(recordingFile)
                } catch (e: Exception) {
                    Logger.e(TAG, "加载音频 $fileName 失败：$e")
                    deleteFileList.add(file)
                }
            }
            synchronized(recordingFileList) {
                recordingFileList.clear()
                recordingFileList.addAll(loadedFileList)
            }
            // 在单独的协程中删除无效文件
            lifecycleScope.launch(Dispatchers.IO) {
                deleteFileList.forEach { file ->
                    val fileName = file.name
                    val deleteResult = file.delete()
                    Logger.d(TAG, "删除无效文件 $fileName 是否成功：$deleteResult")
                }
            }
        }
    }

    /** 同步音频参数 */
    suspend fun sendAudioInformation(userProperties: List<UserProperty> = listOf(
        UserProperty("reqSequence", System.currentTimeMillis().toString()),
        UserProperty("reqClientId", MQTTConstant.CLIENT_ID)
    )) {
        // Default user properties are evaluated on each call, so every publish gets a fresh
        // reqSequence timestamp; names are copied under the lock before building the payload.
        val audios = synchronized(recordingFileList) { recordingFileList.map { it.fileName } }
        val audioInformation = AudioInformation(
            microphone = MicrophoneManager.getMicrophoneInfo(),
            speaker = SpeakerManager.getSpeakerInfo(),
            file_list = audios
        )
        // The payload is plain JSON produced by Gson.
        val rspBs64Data = Gson().toJson(audioInformation)
        Logger.i(TAG, "同步麦克风扬声器参数：$rspBs64Data")
        // Retained, so the broker hands the latest information to clients that subscribe later.
        MQTTConfigManager.mqttManager.publishWithoutResponse(
            topic = "bridge/system/audio/information",
            payload = rspBs64Data,
            userPropertyList = userProperties,
            retain = true
        )
    }

    /** 处理删除音频文件 */
    suspend fun handleFile(data: FileUpdateParams): AudioEvent = try {
        // Actions other than "delete" do nothing and still return Success; any exception below
        // becomes DeletionFailed.
        withContext(Dispatchers.IO) {
            if (data.action == "delete") {
                val playingFile = SpeakerManager.playingAudioInfo?.fileName
                val selectedFile = SpeakerManager.selectedAudio
                check(selectedFile != AudioConstant.NO_SELECT) { "当前未选中音频" }
                val file = SpeakerManager.selectedAudioFile ?: error("找不到音频文件")
                // Playback is stopped only when the selected file is the one currently playing, so
                // the file is not deleted while in use.
                if (playingFile == selectedFile) {
                    Logger.i(TAG, "音频正在播放，删除前尝试停止播放")
                    SpeakerManager.stopPlaying()
                }
                // Only after a successful delete are the list entry and saved selection removed
                // and the new file list published.
                if (file.delete()) {
                    recordingFileList.removeIf { it.fileName == selectedFile }
                    SecureConfigManager.remove(AudioConstant.SELECTED_AUDIO)
                    Logger.i(TAG, "音频文件删除成功")
                    sendAudioInformation()
                } else throw IOException("音频文件删除失败")
            }
            AudioEvent.Success
        }
    } catch (e: Exception) {
        Logger.e(TAG, "handleFile Fail: $e")
        AudioEvent.DeletionFailed
    }

    /** 处理录音、播放音频和音频文件 */
    suspend fun handleUpdateAudio(data: AudioUpdateParams): AudioEvent {
        return try {
            Logger.i(TAG, "handleUpdateAudio: data=$data")
            // Only the first non-null field is handled, so with both microphone and speaker set,
            // the speaker part is ignored.
            when {
                data.microphone != null -> MicrophoneManager.handleMicrophone(data.microphone)
                data.speaker != null -> SpeakerManager.handleSpeaker(data.speaker)
                // handleFile catches its own errors, so a failed deletion yields DeletionFailed,
                // not OperationFailed.
                data.file != null -> handleFile(data.file)
                else -> AudioEvent.Success
            }
        } catch (e: Exception) {
            Logger.e(TAG, "handleUpdateAudio Fail: $e")
            AudioEvent.OperationFailed
        }
    }

    /** 清理资源 */
    fun destroy() {
        Logger.i(TAG, "销毁 AudioManager，释放资源")
        // The recording list and folder are left as they are; only the two device managers are
        // released.
        MicrophoneManager.destroy()
        SpeakerManager.destroy()
    }
}
