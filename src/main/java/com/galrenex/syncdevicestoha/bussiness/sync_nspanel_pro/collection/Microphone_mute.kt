/*
 * Launches a coroutine on the Default dispatcher that watches the microphone mute state from
 * SystemSettingManager. Each change is pushed to SyncNSPanelProToHAManager as an on/off value.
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
import kotlinx.coroutines.launch

fun CoroutineScope.startMicrophoneMuteCollection(): Job {
    return launch(Dispatchers.Default)
    {
        Logger.i(
            "SyncNSPanelProToHAManager",
            "HA 监听麦克风静音状态"
        )

        // distinctUntilChanged skips repeated states. collectLatest cancels a send that is still
        // running when a newer state arrives, so only the newest state is sure to finish sending.
        SystemSettingManager.getMicrophoneMuteFlow()
            .distinctUntilChanged()
            .collectLatest { isMuted ->

                Logger.i(
                    "SyncNSPanelProToHAManager",
                    "麦克风静音状态改变，尝试更新 HA"
                )

                SyncNSPanelProToHAManager.sendNSPanelProInformation(
                    newMicrophoneMute = isMuted.toOnOff()
                )
            }
    }
}
