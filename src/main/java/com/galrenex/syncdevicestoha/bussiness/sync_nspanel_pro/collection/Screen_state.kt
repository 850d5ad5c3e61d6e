/*
 * Sends each bright-screen state that the settings manager emits to the sync manager, from a
 * coroutine on the default dispatcher that stops when the returned Job is cancelled.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.toOnOff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal fun CoroutineScope.startScreenStateCollection(): Job = launch(Dispatchers.Default) {
    Logger.i(TAG, "HA 监听屏幕状态")
    // Nothing filters repeats here, so every emission triggers a send; collectLatest drops an
    // unfinished send when a newer state arrives.
    SystemSettingManager.isBrightScreen().collectLatest {
        Logger.i(TAG, "屏幕状态改变，尝试更新 HA")
        SyncNSPanelProToHAManager.sendNSPanelProInformation(
            newScreenState = it.toOnOff()
        )
    }
}
