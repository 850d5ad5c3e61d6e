/*
 * Feeds every rssi update for the card into onWaveRssiChanged, using the onlineStatus captured at
 * call time.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import kotlinx.coroutines.flow.collectLatest

internal suspend fun SplitChannelSwitchClassicCardVH.observeWaveRssi(
    card: CardItem,
    onlineStatus: DeviceStatusManager.OnlineStatus,
    wave: UIIDConfig.Wave
) {
    // collectLatest drops the handling of an older value as soon as a newer one arrives.
    DeviceStatusManager.observeStatusProperty(card.id, "rssi").collectLatest {
        onWaveRssiChanged(onlineStatus, wave, it)
    }
}
