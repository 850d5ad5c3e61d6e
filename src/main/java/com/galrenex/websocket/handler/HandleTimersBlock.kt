/*
 * Replaces a device's timers and their local scenes: old timer scenes are deleted on an IO
 * coroutine while the raw maps are converted, stored on the repository and turned into scene
 * entities. A second coroutine waits for that deletion, saves the new scenes and reports the next
 * action, and a third posts a Matter scene sync to the main looper two seconds later.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.util.Log

import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.utils.CoverUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun handleTimersBody(
    deviceId: String,
    timerList: List<Any>,
    localSceneRepository: LocalSceneRepository,
    context: Context
) {
    // 删除目前的定时器场景
    val removeJob = CoroutineScope(Dispatchers.IO).launch {
        // Runs on its own coroutine; the insert below joins it before writing.
        removeTimerScenes(localSceneRepository, deviceId)
    }
    Log.d("UpdateHandler", "完成目前定时器的本地场景数据删除: deviceid=${deviceId}, 当前定时器总数=${timerList.size}")
    
    // 处理传入的定时器列表
    val convertedItems = timerList.map { timerData ->
        Log.d("UpdateHandler", "转换数据： deviceid=${deviceId}, timerData=${timerData}")
        // Each element must be a Map, or the cast throws ClassCastException.
        CoverUtils.hashMap2Timer(deviceId, timerData as Map<String, Any>)
    }
    if (convertedItems.isEmpty()) {
        // 没有处理结果
        localSceneRepository.removeDeviceTimers(deviceId)
    } else {
        // 处理结果不为空
        localSceneRepository.setDeviceTimers(deviceId, convertedItems)
    }
    // Timers that yield null here are dropped, so there can be fewer scenes than timers.
    val newSceneModels = convertedItems.mapNotNull { timer ->
        CoverUtils.timer2LocalSceneEntity(timer)
    }
    
    // 保存定时器场景到数据库
    CoroutineScope(Dispatchers.IO).launch {
        removeJob.join()
        if (newSceneModels.isNotEmpty()) {
            saveTimerScenes(localSceneRepository, newSceneModels)
            val insertedCount = newSceneModels.size
            Log.i("UpdateHandler", "定时器场景写入结果: $insertedCount/${newSceneModels.size}")
        } else {
            Log.d("UpdateHandler", "无需写入定时器场景")
        }
        // Runs even with no scenes, so an empty list is still reported.
        reportTimerNextAction(context, deviceId, newSceneModels)
    }
    // 将场景添加到 Matter 中
    CoroutineScope(Dispatchers.IO).launch {
        android.os.Handler(context.mainLooper).postDelayed({
            ServiceManager.matterManager?.syncLocalScene()
            Log.d("UpdateHandler", "已通知Matter用户去同步定时器场景")
        }, 2000L)
    }
    Log.d("UpdateHandler", "定时器数据完成存储: deviceid=${deviceId}, 当前定时器总数=${timerList.size} 场景数量：$newSceneModels")
}
