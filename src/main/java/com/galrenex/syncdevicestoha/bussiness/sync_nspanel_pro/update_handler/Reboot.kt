/*
 * Reboots the panel when the message's restart field equals "restart"; any other value fails.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 重启NS Panel Pro
 *
 * @param data 消息参数
 */
fun handleReboot(data: NSPanelProUpdateParams) {
    try {
        val restart = data.restart
        // Only the exact string "restart" matches; null or anything else throws, and the catch
        // below wraps that message again.
        when (restart) {
            "restart" -> SystemSettingManager.rebootNsPro()

            else -> error("Unknown params $restart")
        }
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
