/*
 * Adapts the inherited switch card to devices whose switch support varies, asking the UIID7054
 * protocol by card id each time. When switching is supported, the click, online and status
 * handlers defer to the switch card. Otherwise the detail icon is hidden, a click opens the detail
 * screen and the status text is cleared. View changes are posted to the main dispatcher.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID7054Protocol
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UIID7054SimpleCardVH(itemView: View, context: Context, delegate: UIID7054Protocol) :
    SwitchSimpleCardVH(itemView, context, delegate, true) {

    private val protocol: UIID7054Protocol = delegate

    /**
     * Stays null until bindOthers runs; updateSwitchStatus then falls back to an empty id.
     */
    private var cardItem: CardItem? = null

    override fun bindOthers(card: CardItem) {
        // Kept because updateSwitchStatus receives only a status, not the card, yet needs the id.
        this.cardItem = card
        super.bindOthers(card)
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        super.updateOnlineUI(onlineStatus, card)
        // Every call launches a fresh main-thread coroutine, so the visibility change may land
        // after this method returns.
        CoroutineScope(Dispatchers.Main).launch {
            if (!protocol.isSupportSwitch(card.id)) {
                ivDetail.visibility = View.GONE
            } else {
                ivDetail.visibility = View.VISIBLE
            }
        }
    }

    override suspend fun onClickItem(card: CardItem) {
        try {
            if (protocol.isSupportSwitch(card.id)) {
                super.onClickItem(card)
            } else  {
                // A device without switch support cannot be toggled, so a click opens its detail
                // screen instead.
                DeviceCardUtils.lunchDetailActivity(mContext, card)
            }
        } catch (exception: Exception) {
            // Failures from the toggle or the launch are logged and dropped, so the click never
            // throws.
            Log.d("SwitchSimpleCardVH", "request status change fail : $exception")
        }
    }

    override fun updateSwitchStatus(status: Any?) {
        val id = cardItem?.id ?: ""
        if (protocol.isSupportSwitch(id)) {
            super.updateSwitchStatus(status)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                // Without switch support there is no on/off state to show, so any earlier text is
                // blanked.
                tvContent.text = ""
            }
        }
    }
}
