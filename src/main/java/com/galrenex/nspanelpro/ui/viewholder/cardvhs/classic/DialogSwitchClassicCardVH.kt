/*
 * Puts an optional confirmation dialog in front of the toggle command for a single-channel switch
 * card. A tap runs onClickItem, then showConfirmationIfNeeded, which either shows the dialog on
 * the main thread or calls handleConfirm at once. The dialog's confirm button calls handleConfirm
 * later, in a new main-thread coroutine. handleConfirm takes the toggle params from the switch
 * delegate, sends them through DeviceCardUtils and logs any exception.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.util.Log
import android.view.Gravity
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
 * 带弹窗的开关，点击后弹弹窗，点击弹窗的确认事件后触发cmd
 */
open class DialogSwitchClassicCardVH(itemView: View, context: Context,delegate: SwitchFunction) :
    SwitchClassicCardVH(itemView, context, delegate, true) {
    companion object {
        const val TAG = "DialogSwitchClassicCardVH"
    }

    /**
     * Multi-channel cards are ignored here, and exceptions from the confirmation path are caught
     * and only logged, so the caller never sees them.
     */
    override suspend fun onClickItem(card: CardItem) {
        // 非单通道
        if (!isSingleSwitch) return

        try {
            showConfirmationIfNeeded(card)
        }catch (e: Exception){
            Log.d(TAG, "request status change fail : $e")
        }
    }

    /**
     * Sends the delegate's toggle params for this device id, whether it is called straight after a
     * tap or from the dialog's confirm listener.
     */
    suspend fun handleConfirm(card: CardItem){
        try {
            val changeStatusResult = DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                mContext,
                card.id,
                mSwitchDelegate.getToggleParams(card.id)
            )
        }catch (e: Exception){
            Log.d(TAG, "request status change fail : $e")
        }

    }

    private suspend fun showConfirmationIfNeeded(card: CardItem) {
        val confirmationHandler = mSwitchDelegate.confirmationHandler
        val confirmationSettings = confirmationHandler?.getConfirmationConfig(card.id,card.uiId)
        // The dialog appears only when a handler exists, it asks for confirmation for this device
        // id, and it returns a config for this id and uiId. If any of these is missing, the switch
        // toggles immediately.
        if (confirmationHandler != null && confirmationHandler.shouldShowConfirmDialog(card.id) && confirmationSettings != null) {
            // Runs on Dispatchers.Main because the dialog fragment is created and shown there, and
            // the caller may be on another dispatcher.
            withContext(Dispatchers.Main) {
                showConfirmDialog(card,confirmationSettings)
            }
        } else {
            handleConfirm(card)
        }
    }


    private fun showConfirmDialog(
        card: CardItem,
        confirmationSettings: SwitchToggleConfirmDialogConfig
    ) {
        // The nullable Boolean flags are compared with == true, so null counts as false.
        val normalDialogConfigInfo = GlobalDialog.NormalDialogConfigInfo(
            title = confirmationSettings.title,
            showCloseImage = confirmationSettings.showCloseImage == true,
            confirmText = confirmationSettings.confirmText,
            cancelText = confirmationSettings.cancelText,
            firstDescText = confirmationSettings.descText,
            showHeaderImage = confirmationSettings.showHeaderImage == true,
            descTextSize = confirmationSettings.descTextSize
        )
        val normalDialogEvent = GlobalDialog.NormalDialogEvent(
            cancelEventListener = null,
            confirmEventListener = {
                CoroutineScope(Dispatchers.Main).launch {
                    handleConfirm(card)
                }
            }
        )
        val normalDialogFragment = GlobalDialog.NormalDialogFragment(
            normalDialogConfigInfo,
            normalDialogEvent,
            { dialog ->
                dialog.getNormalDialogFirstDescStyle().apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    val padding = UICoverUtils.dpToPxExt(12)
                    setPadding(
                        padding,
                        paddingTop,
                        padding,
                        paddingBottom
                    )
                }
            }
        )

        // Needs mContext to be a MainActivity. Any other Context makes this cast throw, and
        // onClickItem catches and logs the error.
        normalDialogFragment.show((mContext as MainActivity).supportFragmentManager,null)
    }
}
