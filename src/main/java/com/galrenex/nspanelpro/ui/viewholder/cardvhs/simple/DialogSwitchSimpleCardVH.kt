/*
 * Adds a confirmation step before a single-switch card toggles its device. onClickItem asks the
 * delegate's confirmationHandler whether to confirm and for the dialog config. If both answers
 * allow it, a dialog is shown on the main thread; otherwise the card toggles at once. Every toggle
 * goes through handleConfirm, which sends the delegate's toggle parameters for the card's device
 * id. The dialog's confirm button calls handleConfirm, so that path toggles only after the user
 * agrees, and errors on either path are logged, not rethrown.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.UICoverUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 在onclick时多一个弹窗确认的switch-simple卡片
 */
open class DialogSwitchSimpleCardVH(itemView: View, context: Context, delegate: SwitchFunction) :
    SwitchSimpleCardVH(itemView, context, delegate, isSingleSwitch = true) {

  companion object {
    const val TAG = "DialogSwitchSimpleCardVH"
  }

  override suspend fun onClickItem(card: CardItem) {
    // Same guard as in handleConfirm: cards not in single-switch mode ignore clicks.
    if (!isSingleSwitch) {
      return
    }
    // Errors from the handler query, the dialog or the toggle are logged at debug level and
    // swallowed, so the click coroutine does not fail.
    try {
      showConfirmationIfNeeded(card)
    } catch (e: Exception) {
      Log.d(TAG, "request status change fail : ${e}")
    }

  }

  suspend fun handleConfirm(card: CardItem) {
    if (!isSingleSwitch) {
      return
    }
    try {
      // Sends the delegate's toggle parameters for this device id through the shared
      // error-handling helper.
      val code = DeviceCardUtils.changeDeviceStatusWithErrorHandle(
        mContext,
        card.id,
        mSwitchDelegate.getToggleParams(card.id)
      )
    } catch (e: Exception) {
      Log.d(TAG, "request status change fail : ${e}")
    }
  }

  private suspend fun showConfirmationIfNeeded(card: CardItem) {
    val confirmationHandler = mSwitchDelegate.confirmationHandler
    val confirmationState =
      confirmationHandler?.getConfirmationConfig(card.id, card.uiId)
    // All three must hold: a handler exists, it approves this device, and it returns a config for
    // the id and uiId; if any fails, the switch toggles without asking.
    if (
      confirmationHandler != null &&
      confirmationHandler.shouldShowConfirmDialog(card.id) &&
      confirmationState != null
    ) {
      // The dialog is built and shown on the main thread, since this suspend function may run on
      // another dispatcher.
      withContext(Dispatchers.Main) {
        showConfirmDialog(card, confirmationState)
      }
      // Return here so the toggle waits for the user's confirm instead of running at once.
      return
    }
    handleConfirm(card)
  }

  private fun showConfirmDialog(
    card: CardItem,
    config: SwitchToggleConfirmDialogConfig,
  ) {
    // The nullable Boolean flags become true only when explicitly true; null counts as false.
    val normalDialogConfigInfo = GlobalDialog.NormalDialogConfigInfo(
      title = config.title,
      confirmText = config.confirmText,
      cancelText = config.cancelText,
      showCloseImage = config.showCloseImage == true,
      firstDescText = config.descText,
      descTextSize = config.descTextSize,
      showHeaderImage = config.showHeaderImage == true
    )
    val normalDialogEvent = GlobalDialog.NormalDialogEvent(
      null,
      confirmEventListener = {
        CoroutineScope(Dispatchers.Main).launch { handleConfirm(card) }
      })

    val tempNormalDialogFragment = GlobalDialog.NormalDialogFragment(
      normalDialogConfigInfo,
      normalDialogEvent,
      onCreateInvoke = {
        it.getNormalDialogFirstDescStyle()?.apply {
          gravity = android.view.Gravity.CENTER_HORIZONTAL
          val pads = UICoverUtils.dpToPxExt(12)
          setPadding(pads, paddingTop, pads, paddingBottom)
        }
      }
    )
    // The context is cast to MainActivity to reach its support fragment manager.
    tempNormalDialogFragment.show((mContext as MainActivity).supportFragmentManager, null)
  }
}
