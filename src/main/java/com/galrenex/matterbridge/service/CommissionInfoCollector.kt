/*
 * Forwards every Boolean emitted by a flow to the listener as the bridge's current commission
 * info.
 */
package com.galrenex.matterbridge.service

import com.galrenex.common.model.IMatterBridgeCommissionInfoListener
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 转发配对状态变化回调。
 */
internal class CommissionInfoCollector(
    private val listener: IMatterBridgeCommissionInfoListener
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The emitted value is ignored, and the info is read fresh from MatterBridgeManager on
        // each emit.
        listener.onCommissionInfoChanged(
            MatterBridgeManager.commissionInfo
        )
    }
}
