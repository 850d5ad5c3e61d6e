/*
 * Powers the screen on or off according to screen_state, read through isOn; both branches call
 * setScreenBlackLightSatus with the matching flag.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.isOn
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 *  手动控制屏幕（通电或断电）
 *
 * @param data 消息参数
 */
fun handleScreenState(data: NSPanelProUpdateParams) {
    try {
        val screenState = data.screen_state!!
        if (isOn(screenState)) {
            SystemSettingManager.setScreenBlackLightSatus(true)
            // Only switching on refreshes the timeout; switching off leaves it untouched.
            SystemSettingManager.refreshScreenBlackLightTimeout()
        } else {
            SystemSettingManager.setScreenBlackLightSatus(false)
        }
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
