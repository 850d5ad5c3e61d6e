/*
 * Applies the remote microphone-mute switch: microphone_mute from the update message is read
 * through isOn and passed to SystemSettingManager.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.isOn
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 远程屏蔽麦克风开关
 *
 * @param data 消息参数
 */
fun handleMicrophoneMute(data: NSPanelProUpdateParams) {
    try {
        // A null field throws here and is rethrown by the catch below.
        val microphoneMute = data.microphone_mute!!
        SystemSettingManager.setMicrophoneMute(isOn(microphoneMute))
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
