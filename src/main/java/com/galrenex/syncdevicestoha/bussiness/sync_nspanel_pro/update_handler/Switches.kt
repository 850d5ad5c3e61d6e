/*
 * Changes this device's own switch states: the message's switches are wrapped in a map under the
 * key "switches" and sent through OperatorUtil with the local device ID.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import android.content.Context
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 控制开关状态
 *
 * @param data 消息参数
 */
suspend fun handleSwitches(context: Context, data: NSPanelProUpdateParams) {
    try {
        val switches = data.switches!!
        val thisDeviceCurrentState = mapOf("switches" to switches)

        OperatorUtil.changeDeviceStatus(
            context, StaticDataManager.getDeviceID(), thisDeviceCurrentState
        ).let { status ->
            if (status == 0) {
                // do nothing
            } else {
                // A non-zero status throws here, and the catch below wraps this message once more.
                error("控制失败，状态码不为 0")
            }
        }
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
