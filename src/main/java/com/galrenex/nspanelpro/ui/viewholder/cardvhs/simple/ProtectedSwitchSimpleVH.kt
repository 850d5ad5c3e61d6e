/*
 * Routes clicks on a switch card whose device may be under threshold protection. When the protocol
 * supports it and protection is both set and active for the device's current online status, the
 * click opens the detail screen instead of toggling. In every other case the parent switch click
 * runs unchanged.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.ThresholdProtectedFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

/**
 * 阈值保护信息展示
 */
class ProtectedSwitchSimpleVH(
  itemView: View,
  context: Context,
  private val delegate: BaseProtocol
) : SwitchSimpleCardVH(itemView, context, delegate as SwitchFunction, isSingleSwitch = true) {
  companion object {
    private const val TAG = "ProtectedSwitchSimpleVH"
  }

  override suspend fun onClickItem(card: CardItem) {
    if (delegate is ThresholdProtectedFunction) {
      val deviceId = card.id;
      val online = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId);
      val thresholdProtectedSet = delegate.getThresholdProtectedSet(online, deviceId);
      val thresholdProtectedState = delegate.getThresholdProtectedState(online, deviceId);
      // Both flags must be true to block toggling; for example, set true but state false still
      // toggles.
      if (thresholdProtectedState && thresholdProtectedSet) {
        handleGoDetailScreen(card);
      } else {
        super.onClickItem(card);
      }
    } else {
      // A protocol without threshold protection acts as a plain switch, and a warning is logged
      // after the normal click.
      super.onClickItem(card);
      Log.w(TAG, "协议不支持阈值保护")
    }
  }
}
