package com.galrenex.common.manager.dnd_mode

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import com.galrenex.common.model.DndActiveReason
import com.galrenex.common.model.DndConfig
import com.galrenex.common.model.DndTimeRange
import com.galrenex.common.model.DndWeekDay
import com.galrenex.common.model.ManualDnd
import com.galrenex.common.model.ScheduleDnd
import com.galrenex.common.repository.TestKeyStore
import com.galrenex.common.setting_config.SecureConfigManager
import java.time.LocalTime
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** A DND schedule arms one start and one end alarm per weekday; the receiver re-arms the next ones. */
@RunWith(RobolectricTestRunner::class)
class DndAlarmSchedulerTest {
    @Test
    fun crossDayScheduleArmsAndReArms() {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // Without this the shadow refuses exact alarms.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // 22:00–07:30 crosses midnight, so Monday's start fires Monday 22:00 and its end fires
        // Tuesday 07:30.
        val night = ScheduleDnd(true, DndTimeRange(LocalTime.of(22, 0), LocalTime.of(7, 30)), setOf(DndWeekDay.MON))
        DndRuntime.updateConfig(context, DndConfig(ManualDnd(false), night, DndActiveReason.SCHEDULE, emptySet()))

        // Each alarm must lie in the future. Alarms are sorted by DAY_OF_WEEK, where
        // Calendar.MONDAY is 2 and TUESDAY is 3.
        fun armed() = alarms.scheduledAlarms.map { alarm ->
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis())
            Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
                .let { listOf(it.get(Calendar.DAY_OF_WEEK), it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) }
        }.sortedBy { it[0] }
        val expected = listOf(listOf(Calendar.MONDAY, 22, 0), listOf(Calendar.TUESDAY, 7, 30))
        assertEquals(expected, armed())

        // Re-arming must leave exactly the same two alarms, with no duplicates or extra ones.
        DndAlarmReceiver().onReceive(context, Intent(context, DndAlarmReceiver::class.java))
        assertEquals(expected, armed())

        // Disabling the schedule must cancel both alarms.
        DndRuntime.updateConfig(context, DndConfig(ManualDnd(false), night.copy(enabled = false), DndActiveReason.MANUAL, emptySet()))
        assertEquals(emptyList<List<Int>>(), armed())
    }
}
