/*
 * Applies a thermostat action locally by writing the action's trigger type into the thermostat
 * data map under the action's id. The repository's boolean result becomes Success or Fail.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.thermostat.ThermostatRepository

suspend fun acceptTempControlAction(
    context: Context,
    action: Action
): Int {
    return try {
        // A null tempControlInfo throws here and is caught below, so the action returns Fail.
        val tempControlInfo = action.tempControlInfo!!
        Logger.d("LocalSceneExecutor", "执行温控器动作: tempControlInfo=${tempControlInfo}")
        val isOk = ThermostatRepository.getInstance(context).localUpdateTCDateMap(tempControlInfo.id, mapOf("triggerType" to tempControlInfo.triggerType),)
        if (isOk) {
            OperationExecuteResultCode.Success.value
        } else {
            OperationExecuteResultCode.Fail.value
        }
    } catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行温控器动作失败：$e")
        OperationExecuteResultCode.Fail.value
    }
}
