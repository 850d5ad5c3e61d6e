/*
 * Routes the card's item clicks to its detail screen, but only when shouldCheckBeforeLongClick()
 * returns true; otherwise nothing is bound.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * 绑定设备图标和交互
 */
private suspend fun SplitChannelSwitchClassicCardVH.bindDeviceIconCheck(safeCard: CardItem) {
    val isLanOrOn = shouldCheckBeforeLongClick()

    if (isLanOrOn) {
        handleItemClick(safeCard) { cardItem ->
            handleGoDetailScreen(cardItem)
        }
    }
}
