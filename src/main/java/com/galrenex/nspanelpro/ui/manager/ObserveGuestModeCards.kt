/*
 * Keeps each configured card's dimming and click handling in step with guest mode, replacing every
 * card's listener on each guest-mode emission.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.nspanelpro.ui.layout.TopLayerCard
import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeGuestModeCards(
    manager: NotificationPanelManager,
    cardConfigs: List<NotificationPanelManager.CardConfig>
) {
    // collectLatest abandons an unfinished pass when a newer state arrives; every card id must
    // exist in the sliding pane.
    manager.guestModeViewModel.guestModeFlow.collectLatest { isGuest ->
        cardConfigs.forEach { cardConfig ->
            manager.slidingPaneLayout.findViewById<TopLayerCard>(cardConfig.id).apply {
                // Cards that require a full account are dimmed while in guest mode
                alpha = if (isGuest && cardConfig.needGuestModeCheck) 0.5f else 1f
                isClickable = !isGuest || !cardConfig.needGuestModeCheck
                // The listener captures this emission's isGuest, so a restricted card tapped in
                // guest mode shows a toast instead of running its action.
                setOnClickListener {
                    if (cardConfig.needGuestModeCheck && isGuest) {
                        manager.showToast(manager.context.getString(com.veltaFen.R.string.VISITOR_TIPS))
                    } else {
                        cardConfig.action()
                    }
                }
            }
        }
    }
}
