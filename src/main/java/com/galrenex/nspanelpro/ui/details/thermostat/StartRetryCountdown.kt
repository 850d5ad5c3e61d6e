/*
 * Counts down to endTime, updating the retry text each second, and hides notifyControlRetry once
 * time runs out.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.view.View
import kotlinx.coroutines.delay

suspend fun ThermostatSystemRoomActivity.runRetryCountdown(endTime: Long) {
    while (true) {
        val remaining = endTime - System.currentTimeMillis()
        if (remaining <= 0) {
            notifyControlRetry.visibility = View.GONE
            break
        }

        // Integer division truncates, so 2999 ms left shows as 2.
        val seconds = (remaining / 1000).toInt()
        updateRetryCountdownText(seconds)
        delay(1000)
    }
}
