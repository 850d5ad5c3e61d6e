/*
 * Drives each device detail page the way the program opens it. A device is saved, DeviceUtils
 * picks the activity from its UIID, and the started intent is built into a live activity, so each
 * test checks both the routing and the page. Device status is set through DeviceStatusManager
 * before the page opens. User actions are replayed as taps, clicks or raw touch events, and the
 * outgoing commands are read back from what the LAN or Zigbee service recorded. The last tests
 * open history charts in CommonFragmentLoaderActivity from a fragment's class name and arguments.
 */
package com.galrenex.nspanelpro.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.nspanelpro.ui.details.light.ColoredLightActivity
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabConfig
import com.galrenex.nspanelpro.ui.details.light.DimmingLightActivity
import com.galrenex.nspanelpro.ui.details.switch_.SingleSwitchActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.TempHumChartsActivity
import com.galrenex.nspanelpro.ui.details.thermostat.ThermostatActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.ColumnChartView
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.layout.EnhancedSeekBar
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.utils.DeviceUtils
import com.veltaFen.R
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A device's detail page, opened as the program opens it for the device's UIID, controls that device or shows its history. */
@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest : BehindGate() {
    /** Stores [device] and opens its detail page through DeviceUtils, as a card or notice does; checks the page UIIDConfig gives. */
    private fun open(device: DeviceEntity, page: Class<out Activity>): Activity {
        val app = RuntimeEnvironment.getApplication()
        // runBlocking makes the save finish before DeviceUtils starts the page, so the page never
        // opens ahead of its device's row.
        runBlocking { DeviceRepository.getInstance(app).saveDevices(listOf(device)) }
        DeviceUtils.startDeviceDetailActivity(app, device)
        // Robolectric records started activities rather than launching them; nextStartedActivity
        // takes the one DeviceUtils asked for, and a missing start fails the test on the next
        // line.
        val intent = shadowOf(app).nextStartedActivity
        // Comparing class names checks the UIID routing: uiId 103 must land on
        // DimmingLightActivity and 7017 on ThermostatActivity, for example.
        assertEquals(page.name, intent.component!!.className)
        // setup() runs create, start, postCreate, resume and visible, so the page's views exist
        // when get() returns.
        return Robolectric.buildActivity(page, intent).setup().get()
    }

    @Test
    fun switchPageTogglesTheDevice() {
        // The plug is marked online on both the cloud and the LAN path, so the toggle is expected
        // on the LAN service that fakeLanService captures.
        DeviceStatusManager.updateDeviceStatus("plug1", true)
        DeviceStatusManager.updateLanDeviceStatus("plug1", true)
        // Each entry in sent is one command as text, starting with the device id and a space; the
        // checks below rely on that prefix.
        val sent = fakeLanService()
        val page = open(DeviceEntity("plug1", "switch", "Desk lamp", uiId = 1, parentid = null, denyFeatures = emptyList()), SingleSwitchActivity::class.java)

        page.findViewById<View>(R.id.touchable_switch).tap()

        // Any plug1 command naming the switch parameter passes; the on/off value is not pinned
        // because no starting switch state was given.
        waitUntil("toggle sent") { sent.any { it.startsWith("plug1 ") && "switch" in it } }
    }

    @Test
    fun lightPageSetsTheBrightness() {
        // Only the LAN status carries brightness 50, so the slider showing 50 proves the page
        // reads LAN state.
        DeviceStatusManager.updateLanDeviceStatus("lamp1", true, mapOf("switch" to "on", "ltype" to "white", "white" to mapOf("br" to 50, "ct" to 50)))
        val sent = fakeLanService()
        val page = open(DeviceEntity("lamp1", "device", "Ceiling light", uiId = 103, parentid = null, denyFeatures = emptyList()), DimmingLightActivity::class.java)
        val slider = page.findViewById<CustomSlider>(R.id.brightSliderContainer).slider
        // Waiting for width > 0 makes sure layout has happened; a touch at x = width on a
        // zero-width slider would land at the start of the track.
        waitUntil("brightness shown") { slider.value == 50f && slider.width > 0 }

        // the finger goes down on the track's far end and lifts there
        val time = SystemClock.uptimeMillis()
        // DOWN and then UP at the same time and position, x = width, put the thumb at the top of
        // the range, which is sent as br=100.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, slider.width.toFloat(), slider.height / 2f, 0))
        }

        waitUntil("brightness sent") { sent.any { it.startsWith("lamp1 ") && "br=100" in it } }
    }

    @Test
    fun lightPageFollowsTheLanOnceTheLampIsFoundThere() {
        // The lamp starts with a cloud status only (br 30) and no LAN status, so the page must
        // first show the cloud value.
        DeviceStatusManager.updateDeviceStatus("lamp2", true, mapOf("switch" to "on", "ltype" to "white", "white" to mapOf("br" to 30, "ct" to 50)))
        val page = open(DeviceEntity("lamp2", "device", "Hall light", uiId = 103, parentid = null, denyFeatures = emptyList()), DimmingLightActivity::class.java)
        val slider = page.findViewById<CustomSlider>(R.id.brightSliderContainer).slider
        waitUntil("cloud brightness shown") { slider.value == 30f }
        // When the LAN reports br 60, the slider follows it, which shows that the page switched
        // its source.
        DeviceStatusManager.updateLanDeviceStatus("lamp2", true, mapOf("switch" to "on", "ltype" to "white", "white" to mapOf("br" to 60, "ct" to 50)))
        waitUntil("LAN brightness shown") { slider.value == 60f }

        // a late cloud report reaches its listeners; the page now reads the LAN and keeps its value
        val late = mapOf("br" to 20, "ct" to 50)
        DeviceStatusManager.updateDeviceStatus("lamp2", true, mapOf("white" to late))
        // The cast relies on observeStatusProperty returning a SharedFlow. Its replayCache tells
        // the test that the late report was actually emitted before the slider is checked.
        val cloudWhite = DeviceStatusManager.observeStatusProperty("lamp2", "white") as SharedFlow<*>
        waitUntil("late cloud report delivered") { cloudWhite.replayCache.lastOrNull() == late }
        // Idling the main looper runs any UI work queued by that emission, so the assertion sees
        // its result rather than racing it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(60f, slider.value)
    }

    @Test
    fun thermostatPageSetsTheTargetTemperature() {
        // Zigbee commands are captured through a dynamic Proxy of IZigbeeService. Only
        // requestDeviceStatusChange for trv1 is recorded and answered with MqttResponse(0, "ok",
        // null); other calls get null.
        val sent = CopyOnWriteArrayList<Map<*, *>>()
        ServiceManager.zigbeeService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IZigbeeService::class.java)) { _, method, args ->
            if (method.name == "requestDeviceStatusChange" && args[0] == "trv1") MqttResponse(0, "ok", null).also { sent += args[1] as Map<*, *> } else null
        } as IZigbeeService
        // Temperatures are in tenths: manTargetTemp 200 is 20.0° and temperature 195 is 19.5°,
        // which is why the dial is expected at 20f.
        DeviceStatusManager.updateDeviceStatus("trv1", true, mapOf("workMode" to "0", "manTargetTemp" to 200, "temperature" to 195))
        // With parentid set to the panel's own id, the command is expected on the Zigbee service
        // rather than on the LAN.
        val page = open(DeviceEntity("trv1", "device", "Radiator", uiId = 7017, parentid = StaticDataManager.getDeviceID()), ThermostatActivity::class.java)
        var dial: EnhancedSeekBar? = null
        // The dial is looked up inside the wait because it may not be in place until the page has
        // bound its status.
        waitUntil("target temperature shown") { dial = page.findViewById(R.id.enhancedSeekBar); dial?.seekBar?.progress == 20f }

        page.findViewById<View>(R.id.btnIncrease).performClick()

        // The expected value comes from the dial's own step, scaled back to tenths: with a step of
        // 0.5 it is (20 + 0.5) * 10 = 205f, and it must be sent as that Float.
        val expected = (20f + dial!!.seekBar.step) * 10
        waitUntil("new target sent") { sent.any { it["manTargetTemp"] == expected } }
    }

    @Test
    fun sensorChartShowsTheHistoryFromTheCloud() {
        // The cloud holds th1's hourly history in the order listed here; the page is expected to
        // reverse it.
        val cloud = CloudStandIn()
        cloud.putTempHumHistory("th1", JSONObject()
            .put("tempHistory", JSONObject().put("hourly", JSONArray(listOf(21.5, 22.25))))
            .put("humHistory", JSONObject().put("hourly", JSONArray(listOf(40.0, 45.0)))))
        // panel.cloud points the app's cloud address at the local server. It is cleared in finally
        // so later tests do not keep using it.
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            val page = open(DeviceEntity("th1", "device", "Hall sensor", uiId = 1770), TempHumChartsActivity::class.java)
            waitUntil("chart shown") { page.findViewById<View>(R.id.chartWrapper).visibility == View.VISIBLE }

            val chart = page.findViewById<LineChartView>(R.id.lineChartView)
            // data is private, so it is read by reflection; renaming the field breaks this test
            // without a compile error.
            val data = LineChartView::class.java.getDeclaredField("data").apply { isAccessible = true }.get(chart)
            assertEquals(listOf(22.25f, 21.5f), data) // the newest hour first, as the page orders it
        } finally {
            System.clearProperty("panel.cloud")
            cloud.stop()
        }
    }

    @Test
    fun colouredLightPageMarksOnlyTheSceneTheLampIsIn() {
        // With colorMode cct and ltype "read", the lamp reports itself in a scene, so only that
        // scene's item should carry the selected colour.
        DeviceStatusManager.updateDeviceStatus("bulb1", true, mapOf("switch" to "on", "colorMode" to "cct", "ltype" to "read"))
        val page = open(DeviceEntity("bulb1", "device", "Reading lamp", uiId = 7009, parentid = StaticDataManager.getDeviceID()), ColoredLightActivity::class.java)
        // The scenes tab is taken by position: it is the third child of the tab bar.
        val scenesTab = page.findViewById<android.view.ViewGroup>(R.id.tabContainer).getChildAt(2)
        val scenes = page.findViewById<RecyclerView>(R.id.rvLightMode)
        // colour returns an item's background fill colour. It is null whenever the holder is not
        // bound, the item is not a CKTouchableItem, or its background is not a GradientDrawable.
        val colour = { position: Int ->
            ((scenes.findViewHolderForAdapterPosition(position)?.itemView as? CKTouchableItem)?.containerView?.background as? GradientDrawable)?.color?.defaultColor
        }
        val marked = page.getColor(R.color.CardSelectedColor)

        // the user opens the scenes tab (again, should the lamp's first report have shown the white tab after the tap)
        waitUntil("the lamp's scene marked") {
            if (scenes.visibility != View.VISIBLE) scenesTab.performClick()
            colour(1) == marked // "read", the second scene
        }
        // The first scene keeps the plain item background, which proves the mark is exclusive.
        assertEquals(page.getColor(R.color.touchItemBg), colour(0))
    }

    /** Opens [fragment]'s history page in the loader activity, from its class name and arguments as the detail pages do. */
    private fun openChart(fragment: Fragment): CommonFragmentLoaderActivity {
        // Only the class name and the arguments bundle travel, so the loader builds a fresh
        // fragment. What is checked is what the fragment rebuilds from newInstance's arguments.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonFragmentLoaderActivity::class.java)
            .putExtra(CommonFragmentLoaderActivity.EXTRA_FRAGMENT_CLASS, fragment::class.java.name)
            .putExtra(CommonFragmentLoaderActivity.EXTRA_ARGS, fragment.arguments)
        return Robolectric.buildActivity(CommonFragmentLoaderActivity::class.java, intent).setup().get()
    }

    /**
     * Only direct children are scanned, in order; line and column charts are kept and any other
     * view is dropped.
     */
    private fun ViewGroup.charts(): List<View> = (0 until childCount).map { getChildAt(it) }.filter { it is LineChartView || it is ColumnChartView }

    @Test
    fun lineChartHistoryDrawsItsValues() {
        // The arguments are chart type, title, unit, y values and x labels, with two points each.
        val page = openChart(ChartFragment.newInstance(ChartConstants.TYPE_LINE, "Heater", "kWh", listOf(1.5f, 2.25f), listOf("Mon", "Tue")))
        var chart: LineChartView? = null
        // Each step is null-safe because the fragment or its view may not be attached yet; the
        // wait repeats until a LineChartView appears.
        waitUntil("line chart shown") { chart = page.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById<ViewGroup>(R.id.container)?.charts()?.firstOrNull() as? LineChartView; chart != null }

        fun field(name: String) = LineChartView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(chart)
        assertEquals(listOf(1.5f, 2.25f), field("data"))
        assertEquals(listOf("Mon", "Tue"), field("xLabels"))
    }

    @Test
    fun chartTabsShowOneChartAtATime() {
        val days = listOf("Mon", "Tue")
        // The second tab leaves allXLabels at TabConfig's default.
        val tabs = listOf(
            TabConfig(title = "Temperature", chartType = ChartConstants.TYPE_LINE, unit = "°C", yValues = listOf(20f, 21f), xLabels = days, allXLabels = days),
            TabConfig(title = "Water", chartType = ChartConstants.TYPE_COLUMN, unit = "L", yValues = listOf(3f, 4f), xLabels = days))
        val page = openChart(TabChartFragment.newInstance("Garden", tabs))
        val container = page.findViewById<ViewGroup>(R.id.chartContainer)
        waitUntil("first tab's chart shown") { container.charts().isNotEmpty() }
        val tabBar = page.findViewById<ViewGroup>(R.id.tabContainer)

        // Tab children follow the config order: index 1 is Water (column) and index 0 is
        // Temperature (line).
        tabBar.getChildAt(1).performClick()
        // Exactly one chart must remain after switching tabs, never the old chart and the new one
        // side by side.
        assertEquals(listOf(ColumnChartView::class.java), container.charts().map { it.javaClass })

        tabBar.getChildAt(0).performClick()
        assertEquals(listOf(LineChartView::class.java), container.charts().map { it.javaClass })
    }
}
