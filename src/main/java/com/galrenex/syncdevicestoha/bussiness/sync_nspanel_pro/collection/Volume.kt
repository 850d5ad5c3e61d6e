/*
 * Launches a coroutine on the Default dispatcher that follows the local volume info and sends only
 * its volume field to HA each time the info changes.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

fun CoroutineScope.startVolumeCollection() = launch(Dispatchers.Default) {
    Logger.i("SyncNSPanelProToHAManager", "HA 监听音量")
    // distinctUntilChanged skips emissions equal to the previous one, and collectLatest cancels an
    // unfinished send once newer info arrives.
    SystemSettingManager.localVolumeInfoFlow.distinctUntilChanged().collectLatest {
        Logger.i("SyncNSPanelProToHAManager", "音量改变，尝试更新 HA")
        SyncNSPanelProToHAManager.sendNSPanelProInformation(newVolume = it.volume)
    }
}
