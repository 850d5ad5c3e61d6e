/*
 * Forwards the screen brightness from the local display settings to the sync manager, from a
 * coroutine on the default dispatcher that runs until the returned Job is cancelled.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

internal fun CoroutineScope.startScreenBrightnessCollection(): Job = launch(Dispatchers.Default) {
    Logger.i(TAG, "HA 监听屏幕亮度")
    // Duplicates are judged on the whole display-info value, so a change in any other field also
    // resends an unchanged brightness; a newer value cancels an unfinished send.
    SystemSettingManager.localDisplayInfoFlow.distinctUntilChanged().collectLatest {
        val brightness = it.brightness
        Logger.i(TAG, "屏幕亮度改变: $brightness，尝试更新 HA")
        SyncNSPanelProToHAManager.sendNSPanelProInformation(
            newScreenBrightness = brightness
        )
    }
}
