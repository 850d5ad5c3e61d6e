/*
 * Turns cloud thermostat scenes into local scenes and passes each one, with a key, to
 * RemoteLocalSceneManager. The key reuses the numbered suffix of a stored scene whose payload
 * sceneId matches. Otherwise it is the next free tc_localScenes_N. A separate call deletes the
 * stored scenes whose relatedId contains tc_localScenes.
 */
package com.galrenex.common.repository.thermostat

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.scene.RemoteLocalSceneManager
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.thermostat.utils.transformTCScene2LocalRemoteLocalScene

import kotlinx.coroutines.flow.first

import com.galrenex.common.repository.thermostat.api.SceneData

private const val TAG = "LocalThermostat"

suspend fun initLocalThermostatScenes(context: Context, tcSceneList: List<SceneData>) {
    Logger.d(TAG, "初始化温控器云端场景数据 $tcSceneList")
    handleLocalThermostatScene(context, tcSceneList)
}

suspend fun handleLocalThermostatScene(context: Context, tcSceneList: List<SceneData>) {
    try {
        Logger.d(TAG, "开始转换云端场景数据 $tcSceneList")
        // One exception stops the loop, so the rest of the list is skipped; the error is only
        // logged.
        for (tcScene in tcSceneList) {
            val remoteLocalScene = transformTCScene2LocalRemoteLocalScene(tcScene)
            // Each key is built from a fresh repository snapshot.
            val remoteLocalSceneKey = getRemoteLocalSceneKey(context, tcScene)
            Logger.d(TAG, "转换后的云端本地场景 $remoteLocalScene ✈️ $remoteLocalSceneKey")
            val localSceneService = RemoteLocalSceneManager.getInstance(context)
            localSceneService.handleRemoteLocalScene(remoteLocalSceneKey, remoteLocalScene)
        }
    } catch (err: Exception) {
        Logger.d(TAG, "handleLocalThermostatScene err $err")
    }
}

suspend fun clearLocalThermostatAddScene(context: Context) {
    val localSceneRepository = LocalSceneRepository.getInstance(context)
    // first() reads one snapshot of the scene flow rather than collecting it.
    val scenes = localSceneRepository.getAllScenes().first()
    for (scene in scenes) {
        if (scene.relatedId.contains("tc_localScenes")) {
            localSceneRepository.deleteSceneByRelatedId(scene.relatedId)
            Logger.d(TAG, "移除本地温控器创建的场景 $scene")
        }
    }
}

private suspend fun getRemoteLocalSceneKey(context: Context, tcScene: SceneData): String {
    // 云端场景第一次创建的时候,生成一个sceneKey，后续使用。若本地存在相同的 sceneID,则使用本地的sceneKey
    val tcSceneId = tcScene.id
    Log.d(TAG, "getRemoteLocalSceneKey: $tcSceneId")
    val scenes = LocalSceneRepository.getInstance(context).getAllScenes().first()

    // The first stored scene whose payload sceneId equals the cloud id wins.
    val scene = scenes.firstOrNull { it.payload?.get("sceneId") == tcSceneId }
    Log.d(TAG, "getRemoteLocalSceneKey scene: $scene")
    scene?.let {
        // Scenes without "localScenes_" in relatedId fall through to a new key.
        if (it.relatedId.contains("localScenes_")) {
            Logger.d(TAG, "找到存在的本地场景 relatedId, 直接复用， ${it.relatedId}")
            // Takes the trailing "localScenes_<digits>", e.g. "a_tc_localScenes_3" gives
            // "localScenes_3". With no match, toString on null gives "null".
            val sceneKey =
                Regex(".*(localScenes_\\d+)$").find(it.relatedId)?.groupValues?.lastOrNull()
                    .toString()
            // Ids created here keep their tc_ prefix; others return the bare suffix.
            return if (it.relatedId.contains("tc_localScenes")) {
                "tc_$sceneKey"
            } else {
                sceneKey
            }
        }
    }
    val sceneKey = generateNextSceneName(scenes.map { scene -> scene.relatedId })
    Logger.d(TAG, "找不到存在的本地场景 relatedId，新增一个本地场景 key $sceneKey")
    return sceneKey
}

private fun generateNextSceneName(scenes: List<String>): String {
    val matchingNumbers = scenes.mapNotNull { scene ->
        val number = try {
            // Without the delimiter, the whole string is parsed and usually dropped.
            scene.substringAfter("localScenes_")
                    .toInt()
        } catch (e: NumberFormatException) {
            null
        }
        number
    }
    // E.g. ids "tc_localScenes_2", "localScenes_5", "abc" give 6; an empty list gives 0.
    val maxNumber = matchingNumbers.maxOrNull() ?: -1
    return "tc_localScenes_${maxNumber + 1}"
}
