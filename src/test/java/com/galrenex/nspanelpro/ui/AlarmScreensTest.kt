package com.galrenex.nspanelpro.ui

import android.content.Intent
import android.view.View
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.manager.countdown.CountdownManager
import com.galrenex.common.manager.countdown.CountdownManager.CountdownStatus
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.toplayer.alarm.AlarmActivity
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
