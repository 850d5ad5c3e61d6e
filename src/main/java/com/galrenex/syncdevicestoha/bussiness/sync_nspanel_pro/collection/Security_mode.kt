/*
 * Launches a coroutine on the Default dispatcher that turns each emitted security type into a
 * security mode and forwards it to HA through sendNSPanelProInformation; cancel the returned Job
 * to stop it.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.getSecurityModeByType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

fun CoroutineScope.startSecurityTypeCollection() = launch(Dispatchers.Default) {
    Logger.i("SyncNSPanelProToHAManager", "HA 监听安防模式")
    // collectLatest cancels an unfinished update when a newer type arrives, so the latest mode
    // wins.
    SecurityRepository.securityTypeFlow.collectLatest {
        Logger.i("SyncNSPanelProToHAManager", "安防模式改变，尝试更新 HA")
        val securityModeByType = getSecurityModeByType(it)
        SyncNSPanelProToHAManager.sendNSPanelProInformation(newSecurityMode = securityModeByType)
    }
}
