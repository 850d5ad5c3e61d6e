/*
 * Plays the sound described by a VoiceInfo and returns a success or failure code. It builds a stop
 * listener by voice source, starts looping playback on the main thread, then tells the owning
 * manager the buzzer is in Music mode. Security sources go through SecurityManager and Scene
 * sources through SceneManager; other sources get no listener and no report. The stop listener
 * later reports stop or alarm shutdown through the same IO scope.
 */
package com.galrenex.common.manager.notify.action_executors

import android.content.Context
import com.galrenex.common.db.entity.VoiceInfo
import com.galrenex.common.db.entity.VoiceSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.BuzzerAlarmMode
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.setting_config.SystemSettingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 执行声音动作
 */
suspend fun acceptVoiceAction(
    context: Context,
    relatedId: String,
    voiceInfo: VoiceInfo,
    volume: Int? = null,
): Int {
    try {
        Logger.d(NotifyDispatcher.TAG, "执行播放声音动作 ${voiceInfo}")

        // A new scope with a SupervisorJob is not tied to the caller, so launched reports can
        // outlive this call and one failed launch does not cancel the others.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        val listener = when(voiceInfo.source) {
            VoiceSource.Security -> {
                object : SystemSettingManager.OnMusicStopListener {
                    override fun onStopMusic() {
                        scope.launch {
                            SecurityManager.getInstance(context).stopAlarm()
                        }
                    }
                }
            }
            VoiceSource.Scene -> {
                object : SystemSettingManager.OnMusicStopListener {
                    override fun onStopMusic() {
                        scope.launch {
                            SceneManager.reportSceneAlarmStatus(
                                mode = BuzzerAlarmMode.Stop,
                            )
                        }
                    }
                }
            }
            else -> {
                null
            }
        }

        // Volume precedence: an explicit argument wins; otherwise voiceInfo.volume is used unless
        // it equals UShort.MAX_VALUE (65535), which falls back to this local volume. Duration
        // 65535 or null means no limit; otherwise 30 becomes 30000.
        val localVolume = SystemSettingManager.getLocalVolumeInfo().volume
        withContext(Dispatchers.Main) {
           SystemSettingManager.startMusicPlay(
               context = context,
               voiceType = voiceInfo.type,
               voiceFileName = voiceInfo.fileName,
               isInfinite = true,
               volume = if (volume == null) {
                   // 本地音量
                   if (voiceInfo.volume != UShort.MAX_VALUE.toInt()) voiceInfo.volume else localVolume
               } else volume,
               playDuration = if (voiceInfo.duration == null || voiceInfo.duration == UShort.MAX_VALUE.toInt()) null else voiceInfo.duration * 1000L,
               onMusicStopListener = listener,
               relatedId = relatedId,
               showFloatingWindow = voiceInfo.showFloatingWindow
           )
        }

        // 数据互交，告诉其他人正在报警
        when(voiceInfo.source) {
            // Music mode is reported only after startMusicPlay has returned without throwing.
            VoiceSource.Security -> {
                scope.launch {
                    SecurityManager.getInstance(context).reportAlarmStatus(BuzzerAlarmMode.Music)
                }
            }
            VoiceSource.Scene -> {
                scope.launch {
                    SceneManager.reportSceneAlarmStatus(
                        mode = BuzzerAlarmMode.Music,
                    )
                }
            }
            else -> {}
        }

        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        // Only exceptions thrown directly in this function land here; failures inside launched
        // coroutines do not.
        Logger.e(NotifyDispatcher.TAG, "执行声音动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
}
