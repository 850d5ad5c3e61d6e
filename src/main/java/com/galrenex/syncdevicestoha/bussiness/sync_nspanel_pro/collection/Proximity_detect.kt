/*
 * Launches a coroutine that turns proximity sensor callbacks into a flow of protocol statuses and
 * sends each changed status to HA through SyncNSPanelProToHAManager, keeping the listener
 * registered until the returned Job is cancelled.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.proximity.ProximitySensorManager
import com.galrenex.common.manager.proximity.ProximityStatus
import com.galrenex.common.utils.Debouncers
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.toProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.channels.awaitClose

/**
 * 接近传感器状态采集
 */
internal fun CoroutineScope.startProximityDetectCollection(): Job {
    return launch {
        Logger.i("SyncNSPanelProToHAManager", "HA 监听接近传感器状态")
        callbackFlow {
            val listener = object : ProximitySensorManager.ProximityStatusChangedListener {
                override fun onChanged(proximityStatus: ProximityStatus) {
                    // Conversion and sending happen inside the debounced block, so only statuses
                    // that the debouncer lets through are converted and sent.
                    Debouncers.PROXIMITY_DETECT_TO_HA {
                        val status = proximityStatus.toProtocol()
                        Logger.i("SyncNSPanelProToHAManager", "接近传感器状态改变: $status，尝试更新 HA")
                        // trySend never suspends, so a status is dropped if the channel buffer is
                        // full or already closed.
                        trySend(status)
                    }
                }
            }
            ProximitySensorManager.registerStatusChangedListener(listener)
            // Cancelling the Job resumes awaitClose, which unregisters the listener.
            awaitClose {
                ProximitySensorManager.unregisterStatusChangedListener(listener)
            }
        }.distinctUntilChanged()
            .collect {
                // Updates run one at a time on IO, and the next status is collected only after
                // this send returns.
                withContext(Dispatchers.IO) {
                    SyncNSPanelProToHAManager.sendNSPanelProInformation(
                        newProximityDetect = it
                    )
                }
            }

    }
}
