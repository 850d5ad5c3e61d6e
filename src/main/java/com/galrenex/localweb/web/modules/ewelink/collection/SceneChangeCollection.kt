/*
 * Starts an IO-dispatcher coroutine that watches the scene repository's flow of all scenes and
 * sends a scene notification once changes settle. The caller uses the returned Job to stop the
 * watch.
 */
package com.galrenex.localweb.web.modules.ewelink.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.SceneRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.notifier.sceneNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.debounce

private const val TAG = "EwelinkModule.startSceneChangeCollection"

internal fun CoroutineScope.startSceneChangeCollection(): Job {
  return launch(Dispatchers.IO) {
    try {
      val context = LocalWebModule.requireContext()
      val sceneRepository = SceneRepository.getInstance(context)
      // debounce(800L) emits only after 800 ms pass with no newer value, so five changes 100 ms
      // apart produce one sceneNotify, not five.
      sceneRepository.getAllScenes()
        .debounce(800L)
        .collect {
          Logger.d(TAG, "场景数据发生变化，推送 sceneNotify")
          sceneNotify()
        }
    } catch (e: Exception) {
      // The exception is logged and not rethrown, so the collection ends quietly.
      Logger.e(TAG, "监听场景变化失败: $e")
    }
  }
}
