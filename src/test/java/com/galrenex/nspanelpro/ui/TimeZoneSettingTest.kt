package com.galrenex.nspanelpro.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.nspanelpro.ui.toplayer.SettingActivity
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.veltaFen.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings > Time zone: the page opens from the settings list, and a zone picked in its list is stored and shown. */
@RunWith(RobolectricTestRunner::class)
class TimeZoneSettingTest : BehindGate() {
    @Test
    fun pickedZoneIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.settingList)
        var entry: View? = null
        // the list shows a few entries at a time: scrolled on until the time zone entry is in view
        waitUntil("time zone entry") {
            entry = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { app.getString(R.string.TIME_ZONE) in texts(it) }
            // Each pass scrolls down by one list height until the entry is laid out.
            if (entry == null) list.scrollBy(0, list.height)
            entry != null
        }
        entry!!.performClick()
        // The detail page is built from the intent the settings list started.
        val page = Robolectric.buildActivity(SettingDetailActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        var row: View? = null
        waitUntil("time zone row") { row = page.findViewById(R.id.timeZoneSettingIncludeWrapper); row != null }

        row!!.performClick()
        waitUntil("zone list") { page.findViewById<EditText>(R.id.timeZoneSearch) != null }
        // The search is lowercase and must narrow the list to exactly one row.
        page.findViewById<EditText>(R.id.timeZoneSearch).setText("paris")
        val zones = page.findViewById<RecyclerView>(R.id.settingTimeZoneList)
        waitUntil("Paris listed") { zones.childCount == 1 && "Paris" in texts(zones.getChildAt(0)) }
        zones.getChildAt(0).performClick()

        // The stored id is the full zone name, while the row shows only the city.
        waitUntil("zone stored") { CommonDataRepository.getLocalTimeZoneInfo()?.timeZoneId == "Europe/Paris" }
        // The row is looked up again, as the page may rebuild its views after the pick.
        waitUntil("zone shown") {
            page.findViewById<View>(R.id.timeZoneSettingIncludeWrapper)
                ?.findViewById<TextView>(R.id.settingNormalItemEndDesc)?.text == "Paris"
        }
    }
}
