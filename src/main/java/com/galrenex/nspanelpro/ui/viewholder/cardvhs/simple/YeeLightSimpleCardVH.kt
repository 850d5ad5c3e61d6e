/*
 * Yeelight card whose click asks the switch delegate for toggle parameters and sends them through
 * the error-handling status change. Any exception is logged, so the click never throws.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * For yeelight special uiid
 */
class YeeLightSimpleCardVH(itemView: View, context: Context, delegate: SwitchFunction) :
    SwitchSimpleCardVH(itemView, context, delegate, true) {

    override suspend fun onClickItem(card: CardItem) {
        try {
            val deviceId = card.id
            val param = mSwitchDelegate.getToggleParams(deviceId)
            val res = DeviceCardUtils.changeDeviceStatusWithErrorHandle(mContext, deviceId, param)
            // Only a result of 0 replays the same parameters through relationalExecParams; any
            // other result skips it.
            if (res == 0) {
                OperatorUtil.relationalExecParams(deviceId, param)
            }
        } catch (exception: Exception) {
            Log.d("SwitchSimpleCardVH", "request status change fail : $exception")
        }
    }
}
