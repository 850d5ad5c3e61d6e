/*
 * Subscribes a listener to commissioning-state changes by collecting the manager's flow with a
 * CommissionInfoCollector, so every emission reaches the listener as fresh commission info.
 */
package com.galrenex.matterbridge.service

import android.util.Log
import com.galrenex.common.model.IMatterBridgeCommissionInfoListener
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import java.util.concurrent.CancellationException

/**
 * 注册配对状态监听，并把状态变化转发给调用方。
 */
private class RegisterCommissionInfoListenerBlock(
    private val listener: IMatterBridgeCommissionInfoListener
) {
    suspend operator fun invoke() {
        // Collect suspends until the flow completes or the coroutine is cancelled; cancellation is
        // logged and swallowed, not rethrown, so the task ends quietly.
        try {
            MatterBridgeManager.commissioningStateFlow.collect(
                CommissionInfoCollector(listener)
            )
        } catch (_: CancellationException) {
            Log.d("MatterBridgeService", "关闭 Matter 配对状态监听")
        }
    }
}

internal suspend fun registerCommissionInfoListenerTask(listener: IMatterBridgeCommissionInfoListener) = RegisterCommissionInfoListenerBlock(listener)()
