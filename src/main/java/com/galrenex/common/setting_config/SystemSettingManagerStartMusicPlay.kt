/*
 * Starts playback through SystemSettingManager, then, when a duration is given, suspends that long
 * and stops playback.
 */
package com.galrenex.common.setting_config

import android.content.Context
import android.util.Log
import kotlinx.coroutines.delay

suspend fun startMusicPlay(context: Context, type: String, musicName: String, isLoop: Boolean, volume: Int, duration: Long?) {
    Log.i("SystemSettingManager", "准备开始播放音乐  " + System.currentTimeMillis())
    val getMusicFileAndPlay = SystemSettingManager.getMusicFileAndPlay(context, type, musicName, isLoop, volume)
    Log.i("SystemSettingManager", "getMusicFileAndPlay 执行完毕，播放音乐 $musicName $duration，播放是否成功 $getMusicFileAndPlay")
    try {
        // A null duration returns here, leaving playback running; a cancelled delay lands in the
        // catch and skips stopMusicPlay.
        delay(duration ?: return)
        Log.i("SystemSettingManager", "延迟结束 准备关闭音乐")
        SystemSettingManager.stopMusicPlay()
        Log.i("SystemSettingManager", "音乐已关闭")
    } catch (e: Exception) {
        Log.e("SystemSettingManager", "本次音乐播放被打断", e)
    }
}
