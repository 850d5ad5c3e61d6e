/*
 * Adapts the switch-style classic card to devices where the protocol delegate decides, card by
 * card, whether switching is supported. bindOthers stores the bound card so that
 * updateSwitchBgColor, which gets no card, can ask the same question. When switching is not
 * supported, the detail icon is hidden, the content text is cleared and a tap opens the detail
 * screen instead of toggling.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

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

/**
 * UIID7054
 */
class UIID7054ClassicCardVH(itemView: View, context: Context, delegate: UIID7054Protocol) : SwitchClassicCardVH(itemView, context, delegate, true) {

    /**
     * Set in bindOthers. Until then, the support check in updateSwitchBgColor runs with an empty
     * id.
     */
    private var cardItem: CardItem? = null
    private val protocol = delegate

    override fun bindOthers(card: CardItem) {
        cardItem = card
        super.bindOthers(card)
    }

    override fun updateOnlineUI(onlineStatus: DeviceStatusManager.OnlineStatus, card: CardItem) {
        super.updateOnlineUI(onlineStatus, card)

        // This runs on the main dispatcher so that the view change happens on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            if (!protocol.isSupportSwitch(card.id)) {
                ivDetail.visibility = View.GONE
            } else {
                ivDetail.visibility = View.VISIBLE
            }
        }
    }

    override fun updateSwitchBgColor(status: Any?) {
        if (protocol.isSupportSwitch(cardItem?.id ?: "")) {
            super.updateSwitchBgColor(status)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                tvContent.text = ""
            }
        }
    }

    override suspend fun onClickItem(card: CardItem) {
        try {
            if (!protocol.isSupportSwitch(card.id)) {
                DeviceCardUtils.lunchDetailActivity(mContext, card)
                return
            }

            super.onClickItem(card)
        } catch (e: Exception) {
            Log.d("SwitchSimpleCardVH", "request status change fail : $e")
        }
    }

}
