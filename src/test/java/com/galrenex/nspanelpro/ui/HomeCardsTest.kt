/*
 * Builds MainActivity, stores devices, and places them either on the home pager's device page
 * through PannelsRepository or in a grid cell through ThemeRepository. A fresh
 * CircularPagerAdapter is then set so the pager reflects that setup. Status arrives directly
 * through DeviceStatusManager or as cloud messages handled by RelationalHandler. Each test checks
 * what a card shows or which command its tap sends. card walks the view tree down to the cards
 * list and picks the card whose texts include a given name.
 */
package com.galrenex.nspanelpro.ui

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.MultiSwitchViewHolder
import com.galrenex.websocket.handler.RelationalHandler
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Device cards on the home pager's device page in the default (simple) theme, per kind of device. */
@RunWith(RobolectricTestRunner::class)
class HomeCardsTest : BehindGate() {
    /**
     * A getter, so each use fetches the current application rather than one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity with [devices] put in the database and on the device page, the pager filled as onLoadMainActivity does. */
    private fun home(vararg devices: DeviceEntity): View {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking { DeviceRepository.getInstance(host).saveDevices(devices.toList()) }
        // screenList1 is the device page's list of ids, and every device passed in goes on it.
        PannelsRepository.setScreenList("screenList1", devices.map { it.deviceId })
        // Two pages are shown: the device list and the scene list.
        PannelsRepository.setShowablePannels(listOf("thingList", "sceneList"))
        // With an offscreen limit of 3, neighbouring pages are created and laid out, so card can
        // find the device page's views even when it is not the current page.
        host.viewPager2.offscreenPageLimit = 3
        // The adapter is set after the repositories are written, so it reads this test's pages.
        host.viewPager2.adapter = CircularPagerAdapter(host, host.viewPager2, PannelsRepository.getShowablePannels())
        host.setupIndicator()
        return host.viewPager2
    }

    /** The card (a child of the cards list) whose texts include [name]. */
    private fun card(view: View, name: String): View? {
        // Only the list with id rv_list counts as the cards list. Its direct children are the
        // cards, and the first whose texts contain the name wins.
        if (view is androidx.recyclerview.widget.RecyclerView && view.id == R.id.rv_list)
            return (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { name in texts(it) }
        // Otherwise the search goes depth-first through the children and returns the first hit; it
        // returns null when no cards list holds such a card, for example before the list is bound.
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) card(view.getChildAt(i), name)?.let { return it }
        return null
    }

    /**
     * switches(false, true) gives {switches=[{outlet=0, switch=off}, {outlet=1, switch=on}]}:
     * outlets are numbered from 0 in argument order.
     */
    private fun switches(vararg on: Boolean) = mapOf("switches" to on.mapIndexed { outlet, it -> mapOf("outlet" to outlet, "switch" to if (it) "on" else "off") })

    @Test
    fun twoGangSwitchCardTogglesItsChannels() {
        DeviceStatusManager.updateDeviceStatus("sw2", true)
        DeviceStatusManager.updateLanDeviceStatus("sw2", true, switches(false, false))
        val sent = fakeLanService()
        val pager = home(DeviceEntity("sw2", "device", "Kitchen 2-gang", uiId = 2, parentid = null, denyFeatures = emptyList()))
        var shown: View? = null
        waitUntil("2-gang card") { shown = card(pager, "Kitchen 2-gang"); shown != null }

        shown!!.performClick()
        // both channels were off: the card's tap turns the device's channels on
        waitUntil("toggle sent") { "sw2 {switches=[{outlet=0, switch=on}, {outlet=1, switch=on}]}" in sent }

        // When the LAN reports both channels on, the card must show SWITCH_ON; the card reads
        // state back from the status, not from its own tap.
        DeviceStatusManager.updateLanDeviceStatus("sw2", true, switches(true, true))
        waitUntil("card shows on") { card(pager, "Kitchen 2-gang")?.let { app.getString(R.string.SWITCH_ON) in texts(it) } == true }
    }

    @Test
    fun sensorCardShowsWhatTheCloudReported() {
        val pager = home(DeviceEntity("th1", "device", "Nursery climate", uiId = 1770, parentid = null, denyFeatures = emptyList()),
            DeviceEntity("th2", "device", "Attic climate", uiId = 1770, parentid = null, denyFeatures = emptyList()))
        waitUntil("sensor cards") { card(pager, "Nursery climate") != null && card(pager, "Attic climate") != null }

        // the cloud's relational update: the sensor is online with its readings
        runBlocking {
            // The readings come as strings in hundredths: "2140" shows as 21.4 and "4800" as 48.0.
            // deviceid is the panel that receives the update, and id is the sensor.
            RelationalHandler.handleMessage(app, JSONObject().put("type", "update").put("ctype", "device").put("deviceid", "panel")
                .put("id", "th1").put("online", true).put("params", JSONObject().put("temperature", "2140").put("humidity", "4800")))
        }

        waitUntil("temperature and humidity shown") {
            card(pager, "Nursery climate")?.let { texts(it).containsAll(listOf("21.4", "48.0")) } == true
        }
        // the cards show their names and readings, none of their layouts' own texts; the offline one its name alone
        val shown = { name: String -> texts(card(pager, name)!!).filter { it.isNotBlank() } }
        // Removing the expected texts must leave nothing; any other non-blank text, such as a
        // layout's sample value, fails.
        assertEquals(emptyList<String>(), shown("Nursery climate") - listOf("Nursery climate", "21.4", "48.0", "℃", "RH", "%"))
        assertEquals(listOf("Attic climate"), shown("Attic climate"))
    }

    @Test
    fun thermostatGroupCardShowsTheGroupsIcon() {
        val pager = home(DeviceEntity("grp7017", "group", "Upstairs radiators", uiId = 7017, parentid = null, denyFeatures = emptyList()))
        waitUntil("group card") { card(pager, "Upstairs radiators") != null }

        // the cloud's group push (a TRV's reading is its "temperature"): kept as an online device's status under the group's id
        runBlocking {
            // ctype group files the push under the group's id grp7017, and the card is expected to
            // show no value from it.
            RelationalHandler.handleMessage(app, JSONObject().put("type", "update").put("ctype", "group").put("deviceid", "panel")
                .put("id", "grp7017").put("params", JSONObject().put("switch", "on").put("temperature", 215)))
        }

        // a thermostat group's card shows no one reading: the value texts go, the device icon shows
        waitUntil("thermostat group look") {
            card(pager, "Upstairs radiators")?.let {
                // The thermostat-group look requires bottomText GONE and ivType VISIBLE, and both
                // must hold in the same check.
                it.findViewById<View>(R.id.bottomText).visibility == View.GONE && it.findViewById<View>(R.id.ivType).visibility == View.VISIBLE
            } == true
        }
    }

    @Test
    fun gridTileBoundToOneChannelSwitchesThatChannel() {
        DeviceStatusManager.updateDeviceStatus("gw2", true)
        DeviceStatusManager.updateLanDeviceStatus("gw2", true, switches(false, false))
        val sent = fakeLanService()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking { DeviceRepository.getInstance(host).saveDevices(listOf(DeviceEntity("gw2", "device", "Hall 2-gang", uiId = 2, parentid = null, denyFeatures = emptyList()))) }
        // the home page in a nine-cell layout, its first cell bound to the switch's second channel
        ThemeRepository.theme = "layout12"
        // The last Payload argument, 1, binds the cell to outlet index 1, which the user sees as
        // channel 2.
        ThemeRepository.setLayoutInfo("layout12", listOf(LayoutItem("device", Payload("device", "gw2", null, 1))))
        PannelsRepository.setShowablePannels(listOf("thingList"))
        host.viewPager2.adapter = CircularPagerAdapter(host, host.viewPager2, PannelsRepository.getShowablePannels())

        // The title is the CHANNEL string plus a 1-based number, so outlet 1 reads "<CHANNEL> 2".
        val channel2 = "${app.getString(R.string.CHANNEL)} 2"
        var title: View? = null
        // findViewById returns the first titleText in the pager; the wait passes only once that
        // one reads channel 2.
        waitUntil("channel 2's tile") { title = host.viewPager2.findViewById<android.widget.TextView>(R.id.titleText)?.takeIf { it.text == channel2 }; title != null }
        var tile = title!!
        // The click listener sits on an ancestor of the title, so the walk climbs parents until it
        // reaches one that has a listener.
        while (!tile.hasOnClickListeners()) tile = tile.parent as View
        tile.performClick()
        waitUntil("channel 2 toggled") { sent.any { it.startsWith("gw2 ") } }
        // Exactly one gw2 command is expected: outlet 1 switched on, because it was off. A second
        // command or one naming outlet 0 fails.
        assertEquals(listOf("gw2 {switches=[{outlet=1, switch=on}]}"), sent.filter { it.startsWith("gw2 ") })
    }

    @Test
    fun switchCardOfAPlainSwitchShowsItsState() {
        DeviceStatusManager.updateDeviceStatus("pl1", true)
        DeviceStatusManager.updateLanDeviceStatus("pl1", true, mapOf("switch" to "off"))
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking { DeviceRepository.getInstance(host).saveDevices(listOf(DeviceEntity("pl1", "device", "Porch light", uiId = 1, parentid = null, denyFeatures = emptyList()))) }
        // the switch card bound to the whole device (no outlet)
        val view = LayoutInflater.from(host).inflate(R.layout.main_thing_common, null)
        runBlocking {
            // bind is called inside runBlocking so it has finished before the text is read; the
            // card is inflated and bound without the pager.
            MultiSwitchViewHolder(host, view).bind(Payload("device", "pl1", null, null),
                BaseGridViewHolder.Options(false, 1, 1, R.layout.main_thing_common, GridConfig.ScreenType.NsPanelPro120Landscape, null))
        }
        val content = view.findViewById<TextView>(R.id.contentText)
        // A single-switch device reports one switch value, which the card shows as ALL_OFF or
        // ALL_ON.
        waitUntil("off shown") { content.text.toString() == app.getString(R.string.ALL_OFF) }

        DeviceStatusManager.updateLanDeviceStatus("pl1", true, mapOf("switch" to "on"))
        waitUntil("on shown") { content.text.toString() == app.getString(R.string.ALL_ON) }
    }

    @Test
    fun musicPlayerTileGivesThePlayButtonBackWhenTheCommandFails() {
        DeviceStatusManager.updateDeviceStatus("mp1", true)
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking { DeviceRepository.getInstance(host).saveDevices(listOf(DeviceEntity("mp1", "device", "Lounge speaker", uiId = 259, parentid = null, denyFeatures = emptyList()))) }
        // the home page's large cell holds the player with its play button
        ThemeRepository.theme = "layout2"
        // The cell's Payload has no outlet, so the whole player device is bound.
        ThemeRepository.setLayoutInfo("layout2", listOf(LayoutItem("device", Payload("device", "mp1", null, null))))
        PannelsRepository.setShowablePannels(listOf("thingList"))
        host.viewPager2.adapter = CircularPagerAdapter(host, host.viewPager2, PannelsRepository.getShowablePannels())

        var play: View? = null
        // isShown requires the button and all its ancestors to be visible, so a laid-out but
        // hidden button does not count.
        waitUntil("play button") { play = host.viewPager2.findViewById<View>(R.id.ivPlay)?.takeIf { it.isShown }; play != null }
        play!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // the panel has no cloud connection, so the command fails and no play state comes back
        val failed = app.getString(R.string.NORMAL_FAILED)
        // The failure toast uses its own view, so the message is read from tvMessage inside it.
        waitUntil("failure shown") { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString() == failed }
        // The play button is still shown after the failure: the tile has given it back.
        assertEquals(true, play!!.isShown)
    }
}
