package com.galrenex.nspanelpro.ui

import android.content.Intent
import android.view.View
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.manager.countdown.CountdownManager
import com.galrenex.common.manager.countdown.CountdownManager.CountdownStatus
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.date_time.DateTimeRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmActivity
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmEditorFragment
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The alarm screen lists the stored alarms; the countdown screen starts a countdown. */
@RunWith(RobolectricTestRunner::class)
class AlarmScreensTest : BehindGate() {
    private val context = RuntimeEnvironment.getApplication()

    private fun open(type: Int) = Robolectric.buildActivity(AlarmActivity::class.java,
        Intent(context, AlarmActivity::class.java).putExtra("type", type)).setup().get()

    @Test
    fun alarmListShowsStoredAlarm() {
        runBlocking { AlarmManager.getInstance(context).addAlarm(AlarmEntity("ALARM_1", 7, 30, true, emptyList(), 0)) }
        val screen = open(AlarmActivity.ALARM_LIST_FRAGMENT_TYPE)
        waitUntil("alarm row") { texts(screen.window.decorView).any { it.contains("7:30") } }
        waitUntil("enabled count") { texts(screen.findViewById<View>(R.id.alarmItem)).contains("1") }
    }

    @Test
    fun menuRowsTakeTheScreensIconAndArrowSizes() {
        val row = open(AlarmActivity.ALARM_LIST_FRAGMENT_TYPE).findViewById<CKTouchableItem>(R.id.alarmItem)
        val size = { id: Int -> row.findViewById<View>(id).layoutParams.let { it.width to it.height } }
        val px = { dp: Int -> (dp * row.resources.displayMetrics.density).toInt().let { it to it } }
        // the panel's default, landscape screen: 52dp icons, 20dp arrows
        assertEquals(px(52), size(R.id.leftIcon))
        assertEquals(px(20), size(R.id.rightArrow))
    }

    /** The stored alarm at [hour] opened in the editor on a 12-hour clock; [turn] turns its wheels, the user saves. Returns the stored hour. */
    private fun editOnTwelveHourClock(hour: Int, turn: (AlarmActivity) -> Unit): Int {
        val zone = CommonDataRepository.getLocalTimeZoneInfo()
        CommonDataRepository.setLocalTimeZoneInfo(LocalTimeZoneInfo(false, "UTC", "UTC", "UTC"))
        // not the minute of a new alarm (now), so the stored alarm's shows when it is loaded
        val minute = (DateTimeRepository.getNow().minute + 30) % 60
        val alarms = AlarmManager.getInstance(context)
        runBlocking { alarms.addAlarm(AlarmEntity("ALARM_$hour", hour, minute, true, emptyList(), 0)) }
        try {
            val screen = open(AlarmActivity.ALARM_LIST_FRAGMENT_TYPE)
            screen.openFragment(AlarmEditorFragment.newInstance("ALARM_$hour"))
            waitUntil("stored alarm in the editor") { screen.findViewById<WheelView>(R.id.minutePicker)?.currentPosition == minute }
            turn(screen)
            screen.findViewById<View>(R.id.saveText).performClick()
            waitUntil("saved") { screen.isFinishing }
            return runBlocking { alarms.getAlarm("ALARM_$hour") }!!.hour
        } finally {
            runBlocking { alarms.deleteAlarm("ALARM_$hour") }
            if (zone != null) CommonDataRepository.setLocalTimeZoneInfo(zone) else SecureConfigManager.remove("LOCAL_SETTING_TIMEZONE_INFO")
        }
    }

    /** The wheel [wheel] stops at its item [position], as after the user turns it (a drag does not move the stand-in wheel under Robolectric). */
    private fun AlarmActivity.turn(wheel: Int, position: Int) {
        val view = findViewById<WheelView>(wheel)
        val listener = WheelView::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(view) as OnWheelChangedListener
        listener.onWheelSelected(view, position)
    }

    @Test
    fun twelveOnTheHourWheelIsNoonInPmAndMidnightInAm() {
        assertEquals(12, editOnTwelveHourClock(15) { it.turn(R.id.hourPicker, 11) })
        assertEquals(0, editOnTwelveHourClock(7) { it.turn(R.id.hourPicker, 11) })
    }

    @Test
    fun periodWheelTakesTwelveOClockToTheOtherHalfOfTheDay() {
        // 12 AM to PM is noon; 12 PM to AM is midnight
        assertEquals(12, editOnTwelveHourClock(0) { it.turn(R.id.periodPicker, 1) })
        assertEquals(0, editOnTwelveHourClock(12) { it.turn(R.id.periodPicker, 0) })
    }

    @Test
    fun countdownStarts() {
        val screen = open(AlarmActivity.COUNTDOWN_FRAGMENT_TYPE)
        waitUntil("countdown page") { screen.findViewById<View>(R.id.handleButton)?.isEnabled == true }
        screen.findViewById<View>(R.id.handleButton).performClick()
        // the looper is not run from here on: the ticking countdown would run to its end
        assertEquals(CountdownStatus.Running, CountdownManager.getInstance(context).countdownStatus)
        assertTrue(CountdownManager.getInstance(context).remainingMillis > 0)
    }
}
