/*
 * Schedules one exact alarm, allowed to fire in idle mode, that broadcasts to RandomNightReceiver
 * at a random moment between 00:00:00 and 02:59:59 local time, moved to the next day if that
 * moment has already passed.
 */
package com.galrenex.zigbee

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.galrenex.zigbee.ota.RandomNightReceiver
import java.util.Calendar

object AlarmHelper {
    fun scheduleNext(context: Context) {
        val calendar = Calendar.getInstance()
        val hour = (0..2).random()
        val minute = (0..59).random()
        val second = (0..59).random()

        val targetTime = Calendar.getInstance().apply {
            timeInMillis = calendar.timeInMillis
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, 0)
            // Example: at 01:30, a pick of 00:45 is earlier than now, so the alarm is set for
            // 00:45 tomorrow.
            if (before(calendar)) add(Calendar.DAY_OF_MONTH, 1)
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, RandomNightReceiver::class.java)
        // Request code 0 and the same intent give every call the same PendingIntent, so a new
        // schedule replaces the earlier alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            targetTime.timeInMillis,
            pendingIntent
        )
    }
}
