/*
 * Watches the local display settings and forwards the auto-brightness enabled flag to Home
 * Assistant whenever it changes.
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
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The caller owns the returned Job and cancels it to stop forwarding.
 */
fun CoroutineScope.startAutoBrightnessStateCollection() : Job {
    return launch(Dispatchers.Default) {
        Logger.i("SyncNSPanelProToHAManager", "HA 监听自动亮度启用状态")
        // Other display fields changing send nothing. Only a flip such as false to true reaches
        // the send, and collectLatest abandons an unfinished send when a newer value arrives.
        SystemSettingManager.localDisplayInfoFlow
            .map { it.useAutomatic }
            .distinctUntilChanged()
            .collectLatest { value ->
                Logger.i("SyncNSPanelProToHAManager", "自动亮度启用状态改变: $value，尝试更新 HA")
                // The flag is converted with toOnOff before sending.
                SyncNSPanelProToHAManager.sendNSPanelProInformation(newAutoBrightnessState = value.toOnOff())
            }
    }
}
