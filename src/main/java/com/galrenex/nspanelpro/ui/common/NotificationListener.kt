package com.galrenex.nspanelpro.ui.common

import com.galrenex.common.repository.message_center.NotifyInfo
import java.util.UUID

/**
 * Callbacks of a shown notification. Listeners with the same [listenerId] replace each other.
 */
abstract class NotificationListener {
    /**
     * Random for each instance unless a subclass overrides it. A fixed id makes a new listener
     * replace the old one.
     */
    open val listenerId: String = UUID.randomUUID().toString()

    open fun onNotificationClicked(notifyInfo: NotifyInfo) {}

    open fun onNotificationClosed(notifyInfo: NotifyInfo) {}
}
