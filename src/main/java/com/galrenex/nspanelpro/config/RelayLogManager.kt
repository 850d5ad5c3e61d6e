package com.galrenex.nspanelpro.config

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.hardware.RelayOperation
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.static_message.StaticDataManager
import com.veltaFen.R

/**
 * Manages the logging of relay operations.
 * Provides a singleton instance to record relay activities.
 */
object RelayLogManager {

    private const val TAG = "RelayLogManager"

    /**
     * Records a relay operation to the message store.
     * @param context The context to access resources.
     * @param operation The relay operation to be recorded.
     */
    fun record(context: Context, operation: RelayOperation) {
        val deviceId =  StaticDataManager.getDeviceID()
        // Without a device id there is nowhere to file the message, so nothing is recorded.
        if (deviceId.isEmpty()) {
            Logger.w(TAG, "record: deviceId is empty, skip")
            return
        }

        // A null message means the operation is not logged, such as an unknown key code.
        val item = formatMessage(context, operation) ?: return

        // NO_PUSH stores the entry without sending a push notification.
        val notifyInfo = NotifyInfo(
            deviceId,
            item,
            System.currentTimeMillis(),
            NotificationType.NO_PUSH
        )

        UIID278Protocol().addMessageSafely(deviceId, notifyInfo)
        Logger.d( TAG, "record: $item")
    }

    /**
     * Formats the relay operation into a human-readable message.
     * @param context The context to access resources.
     * @param operation The relay operation to be formatted.
     */
    private fun formatMessage(
        context: Context,
        operation: RelayOperation
    ): String? = when (operation) {
        is RelayOperation.SwitchChange -> {
            // Any value other than "on" is shown as off.
            val state = if (operation.switch == "on")
                context.getString(R.string.SWITCH_ON)
            else
                context.getString(R.string.SWITCH_OFF)
            "${context.getString(R.string.CHANNEL)} ${operation.outlet + 1} $state"
        }

        is RelayOperation.AllSwitchChange -> {
           if (operation.switch == "on")
                context.getString(R.string.ALL_ON)
            else
                context.getString(R.string.ALL_OFF)
        }

        is RelayOperation.LocalKeyClick -> {
            // Key codes 0, 1 and 2 map to click, double click and long press; anything else leaves
            // formatMessage returning null.
            val action = when (operation.key) {
                0 -> context.getString(R.string.CLICK)
                1 -> context.getString(R.string.DOUBLE_CLICK)
                2 -> context.getString(R.string.LONG_PRESS)
                else -> return null
            }
            "${context.getString(R.string.CHANNEL)} ${operation.outlet + 1} $action"
        }
    }
}
