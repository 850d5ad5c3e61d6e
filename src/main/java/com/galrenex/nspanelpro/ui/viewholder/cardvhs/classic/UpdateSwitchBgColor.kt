/*
 * Renders one channel's on/off state as the card background, content text and colour, and mirrors
 * it into _statusOverrideFlow.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView

//实时更新单个按钮
internal suspend fun SplitChannelSwitchClassicCardVH.updateSwitchBgColor(status: Any?, targetChannel: Int) {
    // A list is searched for targetChannel's outlet and a string is used as is. For example,
    // outlet 2 set to "on" with targetChannel 2 gives "on", while no match or any other type gives
    // "off".
    val switchValue = when (status) {
        is List<*> -> {
            status.filterIsInstance<MultiSwitchFunction.SwitchChannel>()
                .find { it.outlet == targetChannel }?.switch ?: "off"
        }
        is String -> status
        else -> "off"
    }

    // Only the exact string "on" counts as on; any other value shows the off state.
    if (switchValue == "on") {
        (itemView as? MaterialCardView)?.setBackground(activeDrawable)
        tvContent.text = mContext.getString(R.string.SWITCH_ON)
        tvContent.setTextColor(mContext.getColor(R.color.titleText))
        _statusOverrideFlow.value = true
    } else {
        (itemView as? MaterialCardView)?.setBackground(onlineDrawable)
        tvContent.text = mContext.getString(R.string.SWITCH_OFF)
        tvContent.setTextColor(mContext.getColor(R.color.descriptionText))
        _statusOverrideFlow.value = false
    }
}
