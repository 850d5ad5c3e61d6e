/*
 * Receives a notification as an integer type plus an optional Bundle of extras.
 */
package com.galrenex.nspanelpro.ui.toplayer

import android.os.Bundle

interface NotificationHandler {
    fun onNotificationReceived(type: Int, extras: Bundle?)
}
