/*
 * Restarts colour-temperature collection on each online-status change.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class CctOnlineStatusCollection(
    private val onlineStatusFlow: Flow<DeviceStatusManager.OnlineStatus>,
    private val activity: MatterLightActivity
) {
    suspend fun collect() {
        val flowCollection = CctFlowCollection(activity)
        // collectLatest cancels the previous status's temperature collection when a new status
        // arrives, so only one runs.
        onlineStatusFlow.collectLatest { flowCollection.collect(it) }
    }
}
