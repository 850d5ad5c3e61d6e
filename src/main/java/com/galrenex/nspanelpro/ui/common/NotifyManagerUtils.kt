package com.galrenex.nspanelpro.ui.common

import com.galrenex.common.repository.message_center.NotificationType
import com.veltaFen.R

/** Icons of notifications and messages by their icon key (a [NotificationType] value). */
object NotifyManagerUtils {

    /**
     * Any key not listed here, including one safeFromValue does not map to a type, gets
     * toast_info.
     */
    fun getNotifyIcon(key: String): Int = when (NotificationType.safeFromValue(key)) {
        NotificationType.ALERT -> R.drawable.tc_ic_warning
        NotificationType.CLOCK, NotificationType.COUNT_DOWN -> R.drawable.toplayer_clock
        NotificationType.UPGRADE, NotificationType.RECEIVE_UPGRADE -> R.drawable.upgrade
        NotificationType.CALL_RECORD -> R.drawable.call_in
        NotificationType.FOUND_MATTER -> R.drawable.toplayer_matter_bridge
        NotificationType.MESSAGE_BOARD -> R.drawable.toplayer_message
        NotificationType.WEB_SHORTCUT -> R.drawable.toplayer_web_shortcut
        else -> R.drawable.toast_info
    }

    /**
     * Only call records have their own message icon; every other key uses the notification icon.
     */
    fun getMessageIcon(key: String): Int = when (NotificationType.safeFromValue(key)) {
        NotificationType.CALL_RECORD -> R.drawable.calls_icon
        else -> getNotifyIcon(key)
    }
}
