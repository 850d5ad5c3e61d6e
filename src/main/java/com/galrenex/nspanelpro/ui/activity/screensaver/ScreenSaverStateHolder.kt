package com.galrenex.nspanelpro.ui.activity.screensaver

import android.content.Context
import androidx.lifecycle.asFlow
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Builds the screensaver's [ScreenSaverState] from the clock, the alarms, the security mode and the message board. */
class ScreenSaverStateHolder(context: Context, scope: CoroutineScope) {

    private val minuteTicks = flow {
        while (true) {
            emit(System.currentTimeMillis())
            // Waits until the next whole minute, so the date and alarm change right at :00. At
            // 12:34:45.200 it waits 14 800 ms.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }

    private val dateFlow = minuteTicks.map { SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date(it)) }

    /**
     * Also recomputed on each tick, since the next alarm moves with the time even when the alarm
     * list does not.
     */
    private val alarmFlow = combine(AlarmManager.getInstance(context).getAllAlarmsFlow(), minuteTicks) { alarms, now ->
        nextAlarm(alarms, now)
    }

    private val securityFlow = SecurityRepository.securityTypeFlow.map { type ->
        if (type == SecurityRepository.SecurityType.NoDefense.value) "" else SecurityRepository.getSecurityName(type)
    }

    /**
     * Eagerly starts collecting at once in the given scope. Until every source has emitted, the
     * state keeps its empty defaults.
     */
    val state: StateFlow<ScreenSaverState> = combine(
        dateFlow, alarmFlow, securityFlow, GlobalNotifyManager.getNewMessage().asFlow()
    ) { date, alarm, security, newMessage ->
        ScreenSaverState(date, alarm, security, newMessage)
    }.stateIn(scope, SharingStarted.Eagerly, ScreenSaverState())

    /**
     * The time ("HH:mm") of the enabled alarm that rings next, or "" when none is enabled. Repeat
     * days use Calendar's numbering (1 = Sunday); an alarm without repeat days rings once.
     */
    private fun nextAlarm(alarms: List<AlarmEntity>, now: Long): String {
        val calendar = Calendar.getInstance().apply { timeInMillis = now }
        val nowMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val today = calendar.get(Calendar.DAY_OF_WEEK)
        fun minutesUntil(alarm: AlarmEntity): Int {
            val time = alarm.hour * 60 + alarm.minute
            // A one-shot alarm rings today if its time is still ahead, otherwise tomorrow. today %
            // 7 + 1 wraps Saturday (7) to Sunday (1).
            val days = alarm.repeat.ifEmpty { listOf(if (time > nowMinutes) today else today % 7 + 1) }
            return days.minOf { day ->
                val dayDiff = (day - today + 7) % 7
                val wait = dayDiff * 24 * 60 + time - nowMinutes
                // A time already passed today, or equal to now, moves a week on. On Monday (2) at
                // 10:00, an alarm on Monday at 09:00 gives dayDiff 0, wait -60, so 10 020 minutes.
                if (wait <= 0) wait + 7 * 24 * 60 else wait
            }
        }
        // Only alarms whose permission is true take part.
        val next = alarms.filter { it.permission }.minByOrNull { minutesUntil(it) } ?: return ""
        return String.format(Locale.US, "%02d:%02d", next.hour, next.minute)
    }
}
