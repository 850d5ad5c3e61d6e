package com.galrenex.nspanelpro.ui

import android.widget.TextView
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.activity.StrongReminderActivity
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageBoardFragment
import com.veltaFen.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The message board shows the stored message; a strong reminder shows its title and content and closes on Back. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest : BehindGate() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun messageBoardShowsTheMessage() {
        // The stored value is a JSON string literal with its quotes; the board must show it
        // without them.
        DeviceInfoRepository.setDeviceInfoParam("messageBoard", "\"Buy milk\"")
        MessageBoardFragment.start(app)
        // start() only records the intent; the screen is built from it by hand.
        val intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(CommonFragmentLoaderActivity::class.java, intent).setup().get()
        waitUntil("message") { screen.findViewById<TextView>(R.id.messageBoardText)?.text.toString() == "Buy milk" }
    }

    @Test
    fun strongReminderShowsAndCloses() {
        StrongReminderActivity.start(app, title = "Water leak", content = "Kitchen sensor")
        var intent: android.content.Intent? = null
        // The start is waited for rather than read once, because nextStartedActivity is null until
        // it happens.
        waitUntil("reminder started") { intent = shadowOf(app).nextStartedActivity; intent != null }
        val screen = Robolectric.buildActivity(StrongReminderActivity::class.java, intent).setup().get()
        waitUntil("title") { screen.findViewById<TextView>(R.id.tv_title)?.text.toString() == "Water leak" }
        // The content has no id to check, so any text in the window counts.
        assertTrue("Kitchen sensor" in texts(screen.window.decorView))
        screen.findViewById<android.view.View>(R.id.btn_back).performClick()
        // Back must finish the screen at once, with no wait.
        assertTrue(screen.isFinishing)
    }
}
