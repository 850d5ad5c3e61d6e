/*
 * Subscribes to a card's live status flow and hands each new value to collectStatusBody, returning
 * at once if the delegate gives no flow.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun StatusSimpleCardVH.updateOnlineUIFlowBody(
    onlineStatus: OnlineStatus,
    card: CardItem,
    currentGeneration: Long
) {
    val flow = mDelegate.getCardShowInfo(mContext, onlineStatus, card.id) ?: return
    // Equal consecutive values are skipped, and collectLatest cancels a handler still running when
    // a newer status arrives.
    flow.distinctUntilChanged()
        .collectLatest { status ->
            collectStatusBody(card, onlineStatus, currentGeneration, status)
        }
}
