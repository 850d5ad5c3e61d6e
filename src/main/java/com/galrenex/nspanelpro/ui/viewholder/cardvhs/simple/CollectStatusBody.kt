/*
 * Passes one emitted status on to updateStatus if it is a Map, and returns quietly on null or any
 * other type.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

internal suspend fun StatusSimpleCardVH.collectStatusBody(
    card: CardItem,
    onlineStatus: OnlineStatus,
    currentGeneration: Long,
    status: Any?
) {
    // Only the Map type is checked here, because key and value types are erased at runtime.
    val statusMap = status as? Map<String, Any> ?: return
    updateStatus(statusMap, card, onlineStatus, currentGeneration)
}
