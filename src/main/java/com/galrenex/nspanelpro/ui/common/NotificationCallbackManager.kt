package com.galrenex.nspanelpro.ui.common

import com.galrenex.common.repository.message_center.NotifyInfo

/** Holds the notification listeners by id and hands them the click and close events. */
class NotificationCallbackManager {
    /**
     * Dispatch follows insertion order. Re-adding an existing id replaces the listener but keeps
     * its original place.
     */
    private val listeners = LinkedHashMap<String, NotificationListener>()

    @Synchronized
    fun addListener(listener: NotificationListener) {
        listeners[listener.listenerId] = listener
    }

    @Synchronized
    fun removeListener(listenerId: String) {
        listeners.remove(listenerId)
    }

    @Synchronized
    fun removeAllListener() {
        listeners.clear()
    }

    fun dispatchClickEvent(notifyInfo: NotifyInfo) {
        // Dispatch iterates a copy taken under the lock. Listeners may add or remove listeners
        // during a callback, and the callbacks run without holding the lock.
        snapshot().forEach { it.onNotificationClicked(notifyInfo) }
    }

    fun dispatchCloseEvent(notifyInfo: NotifyInfo?) {
        // A null notification dispatches nothing.
        notifyInfo ?: return
        snapshot().forEach { it.onNotificationClosed(notifyInfo) }
    }

    @Synchronized
    private fun snapshot(): List<NotificationListener> = listeners.values.toList()
}
