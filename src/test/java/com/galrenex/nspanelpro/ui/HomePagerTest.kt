/*
 * Builds MainActivity with one device, plug1, on screenList1 and one scene on screenList4, then
 * fills the pager itself as onLoadMainActivity would. The tests check that both pages show their
 * cards, and that adding a web shortcut page id gives the adapter a web shortcut view type. They
 * also check that the classic theme puts a web shortcut button in its button grid. The last test
 * checks that a PIN set on thingList makes a card tap open a PIN dialog, and that the four correct
 * digits let the toggle through.
 */
package com.galrenex.nspanelpro.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.CircularPagerAdapter
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The home pager: device and scene pages with cards from the database; a page's PIN guards its cards. */
@RunWith(RobolectricTestRunner::class)
class HomePagerTest : BehindGate() {
    /** MainActivity shows its views; the launcher that fills the pager waits for the licence, so the pager is filled as onLoadMainActivity does. */
    private fun home(): MainActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runBlocking {
            DeviceRepository.getInstance(host).saveDevices(listOf(DeviceEntity("plug1", "switch", "Desk lamp", uiId = 1, parentid = null, denyFeatures = emptyList())))
            SceneRepository.getInstance(host).insertScenes(listOf(SceneEntity("sc1", "Good night", 0, 0.0, "")))
        }
        // screenList1 holds the device page's ids and screenList4 the scene page's.
        PannelsRepository.setScreenList("screenList1", listOf("plug1"))
        PannelsRepository.setScreenList("screenList4", listOf("sc1"))
        PannelsRepository.setShowablePannels(listOf("thingList", "sceneList"))
        host.viewPager2.offscreenPageLimit = 3
        host.viewPager2.adapter = CircularPagerAdapter(host, host.viewPager2, PannelsRepository.getShowablePannels())
        host.setupIndicator()
        return host
    }

    @Test
    fun devicePageAndScenePageShowTheirCards() {
        val pager = home().viewPager2
        waitUntil("device card") { "Desk lamp" in texts(pager) }
        // In this pager, position 2 holds the scene page.
        pager.setCurrentItem(2, false)
        waitUntil("scene card") { "Good night" in texts(pager) }
    }

    @Test
    fun webShortcutPageIsShown() {
        val pager = home().viewPager2
        // Changed after the adapter exists; the wait then requires the adapter to report the new
        // page.
        PannelsRepository.setShowablePannels(listOf("thingList", "sceneList", "custom_webShortcut_w1"))
        val adapter = pager.adapter!!
        // Scans every position for the web shortcut view type rather than a fixed index.
        waitUntil("web shortcut page") { (0 until adapter.itemCount).any { adapter.getItemViewType(it) == CircularPagerAdapter.VIEW_TYPE_WEB_SHORTCUT } }
    }

    @Test
    fun classicHomeShowsTheWebShortcutButtonInItsButtonGrid() {
        // the classic home on the default landscape 120 screen (main_classic_2), one web shortcut stored
        ThemeRepository.theme = "classic"
        // One HA shortcut is stored before the pager is built.
        WebShortcutRepository.setWebShortcutList(listOf(WebShortcutInfo("w1", "Dashboard", "http://ha.local:8123", WebShortcutType.HA)))
        try {
            val pager = home().viewPager2
            waitUntil("web shortcut button in the button grid") {
                // The button must sit inside buttonContainer and be shown.
                pager.findViewById<ViewGroup>(R.id.buttonContainer)?.findViewById<View>(R.id.webShortcutButton)?.isShown == true
            }
        } finally {
            // the stored settings outlive the test in this sandbox: the other tests expect the default theme
            ThemeRepository.theme = ""
            WebShortcutRepository.setWebShortcutList(emptyList())
        }
    }

    @Test
    fun pinLockedPageAsksThePinBeforeACardActs() {
        DeviceStatusManager.updateDeviceStatus("plug1", true)
        DeviceStatusManager.updateLanDeviceStatus("plug1", true)
        val sent = fakeLanService()
        // The PIN type and code for thingList are set before home(), so the device page is locked
        // from the start.
        PinCodeRepository.setPinCodeType("thingList", "pin")
        PinCodeRepository.setPinCode("thingList", "1234")
        val pager = home().viewPager2
        // Position 1 holds the device page.
        pager.setCurrentItem(1, false)
        var card: View? = null
        waitUntil("device card") { card = findCard(pager, "Desk lamp"); card != null }

        card!!.performClick()
        waitUntil("PIN dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // One digit per field in order; nothing is pressed after the fourth digit, yet the toggle
        // must follow.
        listOf(R.id.et_digit1, R.id.et_digit2, R.id.et_digit3, R.id.et_digit4).zip("1234".toList())
            .forEach { (id, digit) -> dialog.findViewById<EditText>(id).setText(digit.toString()) }

        // A command for plug1 must go out after the PIN is entered, and the dialog must then
        // close.
        waitUntil("toggle sent after the PIN") { sent.any { it.startsWith("plug1 ") } }
        waitUntil("dialog closed") { !dialog.isShowing }
    }

    /** The card (a child of the cards list) whose texts include [name]. */
    private fun findCard(view: View, name: String): View? {
        // Same search as card() in HomeCardsTest: depth first, direct children of rv_list only,
        // and null when no card has the name.
        if (view is androidx.recyclerview.widget.RecyclerView && view.id == R.id.rv_list)
            return (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { name in texts(it) }
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findCard(view.getChildAt(i), name)?.let { return it }
        return null
    }
}
