/*
 * Switches automatic brightness on or off: the message's auto_brightness_state is read through
 * isOn and handed to SystemSettingManager.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.isOn
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 自动亮度调节开关
 *
 * @param data 消息参数
 */
fun handleAutoBrightnessState(data: NSPanelProUpdateParams) {
    try {
        val autoBrightnessState = data.auto_brightness_state!!
        SystemSettingManager.setUseAutomatic(isOn(autoBrightnessState))
    } catch (e: Exception) {
        // Rethrows as IllegalStateException, so failures, including a null field, still reach the
        // caller.
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
