/*
 * Picks a polling action for each bridge-info update. A bridge with both IP and token starts
 * polling at that address; otherwise its devices go offline and polling stops.
 */
package com.galrenex.hue

import com.galrenex.common.log.Logger

internal fun HueBridgeManager.onBridgeInfoChanged(
    bridgeId: String,
    bridgeInfo: HueBridgeManager.BridgeInfo?
) {
    // A null bridgeInfo fails this check and takes the offline branch.
    if (bridgeInfo?.ip != null && bridgeInfo.token != null) {
        // 查詢最新裝置列表
        Logger.d(
            "HueBridgeManager",
            "[observeHueState] bridgeId=$bridgeId -> startPolling ip=${bridgeInfo.ip}"
        )
        this.startPolling(
            bridgeId, bridgeInfo.ip,
            bridgeInfo.token
        )
    } else {
        // IP 或 Token 為空：設為離線並停止輪詢
        Logger.w(
            "HueBridgeManager",
            "[observeHueState] bridgeId=$bridgeId ip/token is null -> set offline & stopPolling"
        )
        this.setDevicesOffline(bridgeId)
        this.stopPolling(bridgeId)
    }
}
