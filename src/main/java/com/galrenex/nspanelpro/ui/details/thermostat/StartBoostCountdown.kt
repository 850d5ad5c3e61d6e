/*
 * Loops, refreshing the boost countdown text once a minute, until endTime has passed; then it
 * hides timerTips and returns.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.view.View
import kotlinx.coroutines.delay

suspend fun ThermostatSystemRoomActivity.runBoostCountdown(lastWorkModeDesc: String?, endTime: Long) {
    // 每分钟刷新一次剩余时间, 到期后隐藏提示
    while (true) {
        val remaining = endTime - System.currentTimeMillis()
        if (remaining <= 0) {
            timerTips.visibility = View.GONE
            break
        }

        updateBoostCountdownText(remaining, lastWorkModeDesc)
        delay(60000)
    }
}
