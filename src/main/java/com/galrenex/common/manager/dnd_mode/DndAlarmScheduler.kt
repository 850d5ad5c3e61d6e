/*
 * Keeps AlarmManager alarms in line with the schedule in DndRuntime.config. scheduleAlarms is the
 * entry point: it cancels the alarms recorded in currentConfig, then, if the schedule is enabled,
 * valid and has repeat days, registers one start alarm and one end alarm per repeat weekday.
 * nextTriggerCalendar aims each alarm at its next occurrence only. currentConfig is the only state
 * shared between calls, and it lives only in memory, so it starts out null in each process.
 */
package com.galrenex.common.manager.dnd_mode

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.galrenex.common.log.Logger
import com.galrenex.common.model.DndConfig
import com.galrenex.common.model.DndWeekDay

import java.text.SimpleDateFormat
import java.time.LocalTime
import java.util.Calendar
import java.util.Locale

/**
 * One-shot exact alarms are registered per repeat weekday, and each covers only the next
 * occurrence. DndAlarmReceiver re-arms them after they fire.
 */
object DndAlarmScheduler {
    private const val TAG = "DndAlarmScheduler"
    
    // 当前配置（用于取消旧闹钟时确定需要取消哪些闹钟）
    private var currentConfig: DndConfig? = null

    /**
     * 注册勿扰模式定时提醒
     * 整个流程的"开关"，首先调用它，内部调用 cancelAllAlarms 和 registerAlarms
     * @param context 上下文
     * @param force 是否强制注册（即使schedule未变化也重新注册）
     */
    fun scheduleAlarms(context: Context, force: Boolean = false) {
        val config = DndRuntime.config
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // 如果不是强制注册，检查schedule是否未变化
        if (!force && currentConfig?.schedule == config.schedule) {
            Logger.d(TAG, "schedule未变化，不重新注册")
            return
        }

        // 取消所有已有闹钟（无论如何都要取消旧闹钟）
        cancelAllAlarms(context, alarmManager)

        // 检查定时配置是否有效
        if (!config.schedule.enabled || !config.schedule.timeRange.isValid || config.schedule.repeat.isEmpty()) {
            // 旧闹钟已取消，当前没有已注册的配置
            currentConfig = null
            return
        }

        // 注册新闹钟
        currentConfig = config
        registerAlarms(context, alarmManager, config)
    }

    private fun registerAlarms(
        context: Context,
        alarmManager: AlarmManager,
        config: DndConfig
    ) {
        // The !! relies on scheduleAlarms having checked timeRange.isValid before calling here.
        val startTime = config.schedule.timeRange.start!!
        val endTime = config.schedule.timeRange.end!!
        val crossDay = config.schedule.timeRange.isCrossDay

        config.schedule.repeat.forEach { weekDay ->
            // 开始闹钟（为每个星期注册，使用唯一的requestCode）
            val startRequestCode = weekDay.value * 2 // 每个星期开始闹钟使用偶数ID
            val startPendingIntent = PendingIntent.getBroadcast(
                context,
                startRequestCode,
                Intent(context, DndAlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val startTriggerTime = nextTriggerCalendar(weekDay, startTime)
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                startTriggerTime.timeInMillis,
                startPendingIntent
            )
            Logger.d(TAG, "开始时间: ${formatTime(startTriggerTime)}")

            // 结束闹钟（为每个星期注册，使用唯一的requestCode）
            val endRequestCode = weekDay.value * 2 + 1 // 每个星期结束闹钟使用奇数ID
            val endPendingIntent = PendingIntent.getBroadcast(
                context,
                endRequestCode,
                Intent(context, DndAlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // 跨天时，结束闹钟的触发日期应该是当前星期的下一天
            val endWeekDay = if (crossDay) weekDay.next() else weekDay
            val endTriggerTime = nextTriggerCalendar(endWeekDay, endTime)
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                endTriggerTime.timeInMillis,
                endPendingIntent
            )
            Logger.d(TAG, "结束时间: ${formatTime(endTriggerTime)}")
        }
    }

    // 取消当前配置已注册的闹钟
    private fun cancelAllAlarms(context: Context, alarmManager: AlarmManager) {
        // 使用当前配置来确定需要取消哪些闹钟
        // 如果currentConfig不存在，则不取消任何闹钟
        val config = currentConfig ?: return

        // 遍历已配置星期的requestCode来取消闹钟
        config.schedule.repeat.forEach { weekDay ->
            val startRequestCode = weekDay.value * 2
            val endRequestCode = weekDay.value * 2 + 1
            
            listOf(startRequestCode, endRequestCode).forEach { requestCode ->
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    Intent(context, DndAlarmReceiver::class.java),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                )
                pendingIntent?.let {
                    alarmManager.cancel(it)
                }
            }
        }
    }

    /**
     * 计算指定星期、指定时间的下一次触发时间，确保触发时间在未来
     */
    private fun nextTriggerCalendar(weekDay: DndWeekDay, time: LocalTime): Calendar {
        val now = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, time.hour)
        calendar.set(Calendar.MINUTE, time.minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // If the weekday cannot be mapped, the time on today's date is returned with no day shift.
        val currentWeek = DndWeekDay.fromCalendar(now.get(Calendar.DAY_OF_WEEK)) ?: return calendar

        val targetValue = weekDay.value
        val currentValue = currentWeek.value

        // Counts days forward within a week. For example, today value 5 and target 2 give -3,
        // which wraps to 4.
        var addDays = targetValue - currentValue
        if (addDays < 0) addDays += 7

        // 如果时间已经过了，下一次一定要 +7 天
        if (addDays == 0 && calendar.timeInMillis <= now.timeInMillis) {
            addDays = 7
        }

        calendar.add(Calendar.DAY_OF_YEAR, addDays)

        return calendar
    }

    private fun formatTime(calendar: Calendar): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return dateFormat.format(calendar.time)
    }
}
