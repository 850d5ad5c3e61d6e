/*
 * Observes a card's online-status flow, refreshing the online UI and then the wave animation for
 * each new status.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 监听在线离线状态（使用最新节点）
 */
private suspend fun SplitChannelSwitchClassicCardVH.observeDeviceStatus(
    thingOnline: Flow<DeviceStatusManager.OnlineStatus>,
    card: CardItem
) {
    Log.d("SplitChannelSwitchClassicCardVH", "准备监听在线离线状态")

    // distinctUntilChanged skips repeated statuses, and collectLatest cancels a still-running
    // update block when a newer status arrives.
    thingOnline
        .distinctUntilChanged()
        .collectLatest { status ->
            updateOnlineUI(status, card)

            // ✨ 处理波浪动画
            updateWavesUI(status,card)
        }
}
