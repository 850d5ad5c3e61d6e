/*
 * Switches proximity wake on or off by reading proximity_wake through isOn and storing it via
 * SystemSettingManager.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.isOn
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 接近唤醒开关
 *
 * @param data 消息参数
 */
fun handleProximityWake(data: NSPanelProUpdateParams) {
    try {
        val proximityWake = data.proximity_wake!!
        SystemSettingManager.setUseProximityWake(isOn(proximityWake))
    } catch (e: Exception) {
        // Any failure, including a null proximity_wake, leaves as IllegalStateException.
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
