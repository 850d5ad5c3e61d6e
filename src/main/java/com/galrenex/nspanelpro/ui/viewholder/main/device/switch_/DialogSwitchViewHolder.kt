/*
 * Toggles a switch device from its panel tile. Inside the pinCodeVerified and ifThingOnline
 * callbacks, a coroutine checks that the protocol is a SwitchFunction. It then either sends the
 * toggle parameters at once or first shows a confirmation dialog built from that function's
 * confirmation handler. On the dialog path, the toggle is sent only from the confirm listener, so
 * cancelling changes nothing.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.utils.UICoverUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DialogSwitchViewHolder(
    context: Context,
    container: View,
) : SingleSwitchViewHolder(context, container) {

    companion object {
        private const val TAG = "DialogSwitchViewHolder"
    }
    /**
     * The toggle is reached only if both the PIN callback and the online callback invoke their
     * blocks.
     */
    override fun handleSwitchToggle() {
        // 1. 先检查PIN码验证
        pinCodeVerified {
            // 2. 再检查设备在线状态
            ifThingOnline {
                // 3. 处理开关切换逻辑
                scope.launch {
                    // Copying protocol into a local lets the is-check smart-cast p to
                    // SwitchFunction.
                    val p = protocol
                    if (p is SwitchFunction) {
                        showConfirmationIfNeeded(p)
                    }
                }
            }
        }
    }

    private suspend fun showConfirmationIfNeeded(
        delegate: SwitchFunction
    ) {
        // 1.1 检查确认处理器
        val confirmationHandler = delegate.confirmationHandler
        // 1.2 设备配置
        val deviceId = deviceEntity.deviceId
        val uiId = deviceEntity.uiId

        // 1.3 获取确认配置
        val confirmationConfig = confirmationHandler?.getConfirmationConfig(deviceId,uiId)

        // 2. 检查确认处理器和配置
        if (confirmationHandler != null && confirmationHandler.shouldShowConfirmDialog(deviceId) && confirmationConfig != null) {
            // The dialog fragment is created and shown on the main dispatcher, whatever dispatcher
            // the scope runs on.
            withContext(Dispatchers.Main) {
                showConfirmDialog(confirmationConfig, delegate)
            }
        } else {
            handleToggle(deviceId, delegate)
        }

    }

    private suspend fun handleToggle(deviceId: String, delegate: SwitchFunction) {
        // The delegate builds the toggle parameters for this device, and
        // changeDeviceStatusWithErrorHandle sends them.
        changeDeviceStatusWithErrorHandle(deviceId,delegate.getToggleParams(deviceId))
    }




    private fun showConfirmDialog(
        config: SwitchToggleConfirmDialogConfig,
        delegate: SwitchFunction
    ) {

        val title = config.title
        val descText = config.descText

        // A null flag in the config counts as false, so that image stays hidden.
        val showHeaderImage = config.showHeaderImage ?: false
        val showCloseImage = config.showCloseImage ?: false
        val positiveText = config.confirmText
        val negativeText = config.cancelText
        val descTextSize = config.descTextSize

        val configInfo = GlobalDialog.NormalDialogConfigInfo(
            title = title,
            showCloseImage = showCloseImage,
            confirmText = positiveText,
            cancelText = negativeText,
            firstDescText = descText,
            showHeaderImage = showHeaderImage,
            descTextSize = descTextSize
        )

        val dialogEvent = GlobalDialog.NormalDialogEvent(
            cancelEventListener = null,
            confirmEventListener = {
                // Toggle the switch once the user confirms
                CoroutineScope(Dispatchers.Main).launch {
                    val deviceId = deviceEntity.deviceId
                    handleToggle(deviceId, delegate)
                }
            }
        )



        val dialogFragment = GlobalDialog.NormalDialogFragment(
            dialogConfig = configInfo,
            eventListener = dialogEvent,
            onCreateInvoke = { view ->
                // 获取描述文本视图
                val descTextView: android.widget.TextView? = view.getNormalDialogFirstDescStyle()
                if (descTextView != null) {
                    Log.d(TAG, "showConfirmDialog: 设置样式")
                    // Centers the description text and sets 12dp side padding, keeping the
                    // existing top and bottom padding.
                    descTextView.gravity = Gravity.CENTER_HORIZONTAL
                    val desc2Padding = UICoverUtils.dpToPxExt(12)
                    descTextView.setPadding(
                        desc2Padding,
                        descTextView.paddingTop,
                        desc2Padding,
                        descTextView.paddingBottom
                    )
                }



            }
        )

        (context as MainActivity).let {
            // The dialog is shown with a null fragment tag.
            dialogFragment.show(it.supportFragmentManager, null)
        }
    }
}
