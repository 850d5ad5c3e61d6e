/*
 * Classic switch card whose tap toggles the device directly instead of using the parent click
 * handling. It asks the switch delegate for toggle parameters and sends them through the
 * error-handling status change.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.View

import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * Yeelight
 */
class YeeLightClassicCardVH(itemView: View, context: Context, delegate: SwitchFunction) : SwitchClassicCardVH(itemView, context, delegate, true) {

    override suspend fun onClickItem(card: CardItem) {
        try {
            val deviceId = card.id
            val params = mSwitchDelegate.getToggleParams(deviceId)
            val bizCode = DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, deviceId, params)
            // The same parameters go on to OperatorUtil.relationalExecParams only when the status
            // change returns zero. Any exception is logged and not rethrown.
            if (bizCode == 0) {
                OperatorUtil.relationalExecParams(deviceId, params)
            }
        } catch (e: Exception) {
            Log.d("SwitchSimpleCardVH", "request status change fail : $e")
        }
    }

}
