package com.galrenex.nspanelpro.ui

import android.view.View
import android.widget.TextView
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.nspanelpro.ui.activity.screensaver.ScreenSaverActivity
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The screensaver shows the date and the next enabled alarm, and a tap closes it. */
@RunWith(RobolectricTestRunner::class)
class ScreenSaverTest : BehindGate() {
    @Test
    fun showsNextAlarmAndClosesOnTap() {
        // Hour 6, minute 45, enabled; the screensaver must show it zero-padded as "06:45".
        runBlocking { AlarmManager.getInstance(RuntimeEnvironment.getApplication()).addAlarm(AlarmEntity("ALARM_2", 6, 45, true, emptyList(), 0)) }
        val saver = Robolectric.buildActivity(ScreenSaverActivity::class.java).setup().get()
        waitUntil("next alarm") { saver.findViewById<TextView>(R.id.tv_alarm_time).text.toString() == "06:45" }
        waitUntil("date") { saver.findViewById<TextView>(R.id.tv_date).text.isNotEmpty() }
        // A tap on the content view must finish the screen at once.
        saver.findViewById<View>(android.R.id.content).performClick()
        assertTrue(saver.isFinishing)
    }
}
