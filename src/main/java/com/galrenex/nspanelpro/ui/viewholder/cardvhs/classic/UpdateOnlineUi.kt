/*
 * Restyles the card for its online status and owns job, the coroutine running collectSwitchFlow.
 * Offline styling ends with the job cancelled and cleared. Online styling restarts it on
 * Dispatchers.Default with the current card and status.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun SplitChannelSwitchClassicCardVH.updateOnlineUi(
    card: CardItem,
    onlineStatus: DeviceStatusManager.OnlineStatus
) {
    Logger.d("SplitChannelSwitchClassicCardVH", "${card.name} 在线状态变化: $onlineStatus")
    if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
        tvDeviceName.setTextColor(mContext.getColor(R.color.classicOffLineText))
        (itemView as? MaterialCardView)?.background = offlineDrawable
        tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
        tvContent.setTextColor(mContext.getColor(R.color.classicOffLineText))
        detailImageView.setImageResource(R.drawable.ic_detail_offline)
        // While offline no switch collection runs; null lets the next online call start one.
        job?.cancel()
        job = null
        return
    }
    tvDeviceName.setTextColor(mContext.getColor(R.color.white))
    (itemView as? MaterialCardView)?.background = onlineDrawable
    detailImageView.setImageResource(R.drawable.ic_detail)
    // Cancelling first keeps repeated online calls from leaving two collectors running.
    job?.cancel()
    job = CoroutineScope(Dispatchers.Default).launch {
        collectSwitchFlow(onlineStatus, card)
    }
}
