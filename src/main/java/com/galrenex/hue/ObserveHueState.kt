/*
 * Follows one bridge's IP and token info and passes each changed value to onBridgeInfoChanged,
 * cancelling any earlier call still running.
 */
package com.galrenex.hue

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

// 監控 Hue Bridge IP/Token 異動
internal suspend fun HueBridgeManager.observeHueState(bridgeId: String) {
    this.getBridgeInfoFlow(bridgeId)
        .distinctUntilChanged()
        .collectLatest { state ->
            onBridgeInfoChanged(bridgeId, state) // 處理狀態變化
        }
}
