/*
 * Runs one local-scene device action and returns a result code. The device's command is chosen
 * first. Devices with uiId 145 or 147 get their command translated by the matching protocol class.
 * Other devices get a switch flip if the command has a switch, or else the raw command. The chosen
 * command goes to OperatorUtil.changeDeviceStatus on the IO dispatcher.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlSource
import com.galrenex.common.model.LocalSceneTrigger
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.protocol.uiids.UIID145Protocol
import com.galrenex.common.protocol.uiids.UIID147Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.localscene.models.dealSwitchFlip
import com.galrenex.localscene.models.hasSwitch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun acceptDeviceAction(
    context: Context,
    action: Action,
    triggerType: LocalSceneTrigger?
): Int {
    // Any exception, including a null deviceId or command hitting a !! below, ends in the catch
    // and yields the Fail code.
    return try {
        withContext(Dispatchers.IO) {
            val deviceId = action.deviceId!!
            // The Hue check comes before the switch check, so a Hue command with a switch is
            // translated but never flipped.
            val command = if (isHueDevice(context, deviceId)) {
                coverHueActionCommand(context, action)
            } else if (hasSwitch(action.command!!)) {
                // Switch commands may need to be flipped before execution
                dealSwitchFlip(deviceId, action.command!!)
            } else {
                action.command!!
            }
            Logger.d("LocalSceneExecutor", "开始执行设备动作: deviceId=${action.deviceId} command=${command}")
            // The Int returned here is the function's result, tagged with the trigger as the
            // control source.
            OperatorUtil.changeDeviceStatus(
                context,
                action.deviceId!!,
                command,
                ControlSource.LocalSceneTime(triggerType)
            )
        }
    } catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行设备动作失败：$e")
        OperationExecuteResultCode.Fail.value
    }
}

private suspend fun isHueDevice(context: Context, deviceId: String): Boolean {
    val device = DeviceRepository.getInstance(context).getDeviceById(deviceId)
    // A missing device makes both comparisons false, so it counts as not Hue.
    return device?.uiId == 145 || device?.uiId == 147
}

private suspend fun coverHueActionCommand(context: Context, action: Action): Map<String, Any?> {
    Logger.d("LocalSceneExecutor", "开始转换hue设备本地场景命令参数： ${action.command}")
    // Any other uiId, or a missing device, leaves the command unchanged.
    val command = when (DeviceRepository.getInstance(context).getDeviceById(action.deviceId!!)?.uiId) {
        145 -> UIID145Protocol().transformWs2Hue(action.command!!)
        147 -> UIID147Protocol().transformWs2Hue(action.command!!)
        else -> action.command!!
    }
    Logger.d("LocalSceneExecutor", "hue设备本地执行转换后的参数： ${command}")
    return command
}
