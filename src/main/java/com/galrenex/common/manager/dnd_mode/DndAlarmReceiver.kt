package com.galrenex.common.manager.dnd_mode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrenex.common.log.Logger

/**
 * Target of the start and end alarms that DndAlarmScheduler registers: recomputes the DND state
 * and arms the next occurrence, since each alarm covers one occurrence only.
 */
class DndAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.d("DndAlarmReceiver", "勿扰模式定时触发")
        DndRuntime.recalculate()
        // Forced because the alarm that just fired covered one occurrence only, so the next one
        // must be armed again.
        DndAlarmScheduler.scheduleAlarms(context, force = true)
    }
}
