/*
 * Sets screen brightness from screen_brightness, first recording it in the stored LocalDisplayInfo
 * and then applying it through SystemSettingManager.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalDisplayInfo
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 屏幕亮度
 *
 * @param data 消息参数
 */
fun handleScreenBrightness(data: NSPanelProUpdateParams) {
    try {
        val screenBrightness = data.screen_brightness!!
        // copy replaces only brightness and keeps every other display property, so a value of 80
        // changes nothing else in the stored info.
        val updatedScreenBrightnessInfo: LocalDisplayInfo =
            SystemSettingManager.getLocalDisplayInfo().copy(brightness = screenBrightness)
        SystemSettingManager.setLocalDisplayInfo(updatedScreenBrightnessInfo)
        SystemSettingManager.setScreenBrightness(screenBrightness)
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
