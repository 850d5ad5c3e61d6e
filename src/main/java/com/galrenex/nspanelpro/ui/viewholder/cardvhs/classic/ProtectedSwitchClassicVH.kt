/*
 * Stops a switch card from toggling while its device is under threshold protection and opens the
 * detail screen instead. When the delegate implements ThresholdProtectedFunction, onClickItem
 * reads the device's online status from DeviceStatusManager. It then asks the delegate for the
 * protection setting and state, and falls back to the ordinary switch click in every other case.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.ThresholdProtectedFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

class ProtectedSwitchClassicVH(itemView: View, context: Context, private val delegate: BaseProtocol) :
    SwitchClassicCardVH(itemView, context, delegate as SwitchFunction, true) {
    companion object {
        private const val TAG = "ProtectedSwitchClassicVH"
    }

    override suspend fun onClickItem(card: CardItem) {
        // Delegates without threshold support act as a plain switch, and the warning is logged
        // after the click has been handled.
        if (delegate !is ThresholdProtectedFunction) {
            super.onClickItem(card)
            Log.w(TAG, "协议不支持阈值保护")
            return
        }
        val deviceId = card.id
        val deviceStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)
        val canSwitch = delegate.getThresholdProtectedSet(deviceStatus, deviceId)
        val thresholdProtectedState = delegate.getThresholdProtectedState(deviceStatus, deviceId)
        // Both flags must be true to redirect: protection set but state false still toggles
        // through super.onClickItem.
        if (thresholdProtectedState && canSwitch) {
            // 跳转详情页
            handleGoDetailScreen(card)
            return
        }
        super.onClickItem(card)
    }
}
