/*
 * Switches the screen backlight through the system setting manager and maps the outcome to an
 * integer result code.
 */
package com.galrenex.common.manager.notify.action_executors

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.notify.NotifyDispatcher
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.setting_config.SystemSettingManager

//背光灯
fun acceptScreenBackLightAction(status: Boolean): Int {
    try {
        Logger.d(NotifyDispatcher.TAG, "执行屏幕动作: openLED=$status")

        // The log names this flag openLED, so true means on; any exception thrown by the setter is
        // caught and reported as Fail.
        SystemSettingManager.setScreenBlackLightSatus(status)
        return OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e(NotifyDispatcher.TAG, "执行背光灯动作失败：$e")
        return OperationExecuteResultCode.Fail.value
    }
}
