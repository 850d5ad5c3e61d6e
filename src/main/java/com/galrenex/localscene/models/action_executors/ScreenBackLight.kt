/*
 * Applies a scene action's screen backlight setting through SystemSettingManager and returns an
 * OperationExecuteResultCode value. Any exception is logged and mapped to the fail code, including
 * one from the !! on a missing screenBlackLight.
 */
package com.galrenex.localscene.models.action_executors

import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.setting_config.SystemSettingManager

fun acceptScreenBackLightAction(action: Action): Int {
    try {
        val openLED = action.screenBlackLight!!.openLED
        Logger.d("LocalSceneExecutor", "执行屏幕动作: openLED=$openLED")
        SystemSettingManager.run {
            if (openLED) {
                // The timeout is refreshed only when the backlight is being turned on, before the
                // status is set; turning it off skips this step.
                refreshScreenBlackLightTimeout()
            }
            setScreenBlackLightSatus(openLED)
        }
        return OperationExecuteResultCode.Success.value
    }catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行背光灯动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
}
