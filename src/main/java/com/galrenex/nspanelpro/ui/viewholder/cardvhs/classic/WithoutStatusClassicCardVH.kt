/*
 * Classic card for devices with no specific status. Binding passes true to
 * DeviceStatusManager.updateDeviceStatus for the card's id. A tap runs the base click handling and
 * then opens the detail screen.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.view.View

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * 没有具体状态的卡片
 */
class WithoutStatusClassicCardVH(itemView: View, context: Context) : BaseClassicCardVH(itemView, context) {

    override fun bindOthers(item: CardItem) {
        super.bindOthers(item)
        DeviceStatusManager.updateDeviceStatus(item.id, true)
    }

    override suspend fun onClickItem(card: CardItem) {
        super.onClickItem(card)
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

}
