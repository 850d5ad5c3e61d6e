/*
 * Sets the volume by replacing only the volume field of the stored LocalVolumeInfo and saving it
 * back.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 音量
 *
 * @param data 消息参数
 */
fun handleVolume(data: NSPanelProUpdateParams) {
    try {
        val volume = data.volume!!
        val updatedVolumeInfo: LocalVolumeInfo = SystemSettingManager.getLocalVolumeInfo().copy(volume = volume)
        // Unlike the brightness handler, no separate apply call follows; the change goes only
        // through setLocalVolumeInfo.
        SystemSettingManager.setLocalVolumeInfo(updatedVolumeInfo)
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
