package com.galrenex.nspanelpro.ui

import android.view.View
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An environmental sensor (UIID 266, PM model) put in the database and on the home page shows its PM2.5 reading on its card. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentalSensorCardTest : BehindGate() {
    @Test
    fun cardShowsThePm25Value() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking {
            // UIID 266 with this product model is the PM kind of sensor the card is built for.
            DeviceRepository.getInstance(host).saveDevices(listOf(DeviceEntity("air1", "device", "Air monitor",
                productModel = "SAWF-07P", uiId = 266, parentid = null, denyFeatures = emptyList())))
        }
        // The card should show the 42 given for pm2_5.
        DeviceStatusManager.updateDeviceStatus("air1", true, mapOf("pm2_5" to 42, "pm10" to 60, "temperature" to 23, "humidity" to 50))
        // the home page in a nine-cell layout, the sensor in its first cell
        ThemeRepository.theme = "layout12"
        // No channel is given, so the cell shows the whole device.
        ThemeRepository.setLayoutInfo("layout12", listOf(LayoutItem("device", Payload("device", "air1", null, null))))
        // the pager is filled as onLoadMainActivity does once the licence is held
        PannelsRepository.setShowablePannels(listOf("thingList"))
        // Built after the theme and layout are set, so the page is made from them.
        host.viewPager2.adapter = CircularPagerAdapter(host, host.viewPager2, PannelsRepository.getShowablePannels())

        waitUntil("PM2.5 shown") {
            // findViewById stays null until the cell is bound, and a null counts as not yet shown.
            host.viewPager2.findViewById<View>(R.id.pm25Wrapper)?.let { "42" in texts(it) } == true
        }
    }
}
