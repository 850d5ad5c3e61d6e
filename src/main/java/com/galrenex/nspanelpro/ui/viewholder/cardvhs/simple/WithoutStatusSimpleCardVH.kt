/*
 * Card for devices that report no status. Binding the icon marks the device online, and a click
 * opens the detail screen.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.view.View
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * For devices without status
 */
class WithoutStatusSimpleCardVH(itemView: View, context: Context) : BaseSimpleCardVH(itemView, context) {

    companion object {
        const val TAG = "WithoutStatusSimpleCardVH"
    }

    override fun bindDeviceIcon(item: CardItem) {
        super.bindDeviceIcon(item)
        // force update offline status to online
        DeviceStatusManager.updateDeviceStatus(item.id, true)
    }

    override suspend fun onClickItem(card: CardItem) {
        super.onClickItem(card)
        // Runs only after the suspending base click handling completes.
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }
}
