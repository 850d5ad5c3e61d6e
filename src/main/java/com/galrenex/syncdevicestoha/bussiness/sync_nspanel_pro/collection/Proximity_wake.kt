/*
 * Watches the local display settings and sends the proximity-wake setting to the sync manager
 * whenever it changes, from a coroutine on the default dispatcher that runs until the returned Job
 * is cancelled.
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

internal fun CoroutineScope.startProximityWakeCollection(): Job = launch(Dispatchers.Default) {
    Logger.i(TAG, "HA 监听靠近亮屏启用状态")
    // Only the proximity-wake field is compared, so changes to other display fields send nothing;
    // collectLatest cancels a send still running when a newer value arrives.
    SystemSettingManager.localDisplayInfoFlow.map { it.useProximityWake }
        .distinctUntilChanged().collectLatest {
            Logger.i(TAG, "靠近亮屏启用状态改变，尝试更新 HA")
            SyncNSPanelProToHAManager.sendNSPanelProInformation(
                newProximityWake = it.toOnOff()
            )
        }
}
