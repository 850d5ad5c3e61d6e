/*
 * Suspends the calling coroutine for the action's delay time in milliseconds and reports Success,
 * or Fail if the wait throws.
 */
package com.galrenex.localscene.models.action_executors

import android.util.Log

import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OperationExecuteResultCode

suspend fun acceptDelayAction(action: Action): Int {
    try {
        // A null delayTime skips the wait and still returns Success.
        action.delayTime?.let {
            Log.d("LocalSceneExecutor", "延迟 ${it}ms")
            kotlinx.coroutines.delay(it)
        }
    } catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行延时动作失败：${e.message}")
        return OperationExecuteResultCode.Fail.value
    }
    return OperationExecuteResultCode.Success.value
}
