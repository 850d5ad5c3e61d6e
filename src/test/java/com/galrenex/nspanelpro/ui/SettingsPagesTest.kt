/*
 * Drives the settings screens through Robolectric and checks what the user's taps leave behind in
 * SystemSettingManager, CkBluetoothManager and the views. screen builds SettingDetailActivity from
 * a setting type and an optional network name, and returns its controller so a test can call
 * recreate for the panel turning; open is the same call when only the activity is needed. Each
 * test reads the stored value first and asserts the change relative to it, so no test depends on
 * what an earlier one left stored. Services swapped in for a test, a system property and the main
 * thread's crash handler are put back in finally blocks.
 */
package com.galrenex.nspanelpro.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.toplayer.SettingCommonActivity
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.veltaFen.R
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/**
 * Settings pages open in SettingDetailActivity, store what the user switches and show the app version; the pages
 * come back, titles and all, when the activity is made again.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest : BehindGate() {
    /**
     * The type travels as its value and the network name as a second extra, which is null for
     * every page except the network's. setup carries the activity through to resumed. The wait
     * then holds until some fragment has a view, because pages are added after creation.
     */
    private fun screen(type: SettingType, ssid: String? = null) = Robolectric.buildActivity(SettingDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity::class.java).putExtra(SettingDetailActivity.EXTRA_TYPE, type.value)
            .putExtra(SettingDetailActivity.EXTRA_SSID, ssid))
        .setup().also { waitUntil("page") { it.get().supportFragmentManager.fragments.any { f -> f.view != null } } }

    /**
     * Returns only the activity, for tests that never make the activity again.
     */
    private fun open(type: SettingType) = screen(type).get()

    /** The title in the page's own header [header]. */
    private fun Activity.title(header: Int): String? = findViewById<View>(header)?.findViewById<TextView>(R.id.tvNavTitle)?.text?.toString()

    /**
     * Both lookups are unchecked, so a row missing from the page fails the test at once with a
     * null pointer instead of clicking nothing.
     */
    private fun View.endIcon(row: Int): View = findViewById<View>(row).findViewById(R.id.settingNormalEndIcon)

    /** The panel's Bluetooth, on as the user left it; returns a pair of headphones that were never paired and that take a pairing request. */
    private fun bluetoothOn(): BluetoothDevice {
        val app = RuntimeEnvironment.getApplication()
        // The app holds both permissions before any Bluetooth call is made.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // When a profile proxy is asked for, the adapter hands out this A2DP object made by
        // Shadow, so code that looks up audio connections gets an object back.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp::class.java))
        // The stored switch state is written before initialize, so the manager starts from
        // Bluetooth on, the way the user left it.
        SecureConfigManager.putBoolean("BLUETOOTH_ENABLED", true)
        CkBluetoothManager.initialize(app)
        // setCreatedBond(true) makes createBond on this device report that the request was taken,
        // which the pairing test relies on.
        return adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").also { shadowOf(it).setName("Headphones"); shadowOf(it).setCreatedBond(true) }
    }

    @Test
    fun displaySwitchesAutomaticBrightness() {
        // Reading the stored flag first lets the test pass from either starting state: stored true
        // must end false, and stored false must end true.
        val before = SystemSettingManager.getLocalDisplayInfo().useAutomatic
        open(SettingType.DISPLAY).window.decorView.endIcon(R.id.displayAutomaticSwitch).performClick()
        assertEquals(!before, SystemSettingManager.getLocalDisplayInfo().useAutomatic)
    }

    @Test
    fun volumeSwitchesBootSound() {
        val before = SystemSettingManager.getLocalVolumeInfo().bootSoundEnabled
        open(SettingType.VOLUME).window.decorView.endIcon(R.id.settingBootVolumeItemView).performClick()
        assertEquals(!before, SystemSettingManager.getLocalVolumeInfo().bootSoundEnabled)
    }

    @Test
    fun volumeBootSoundKeepsAVolumeSetElsewhere() {
        val page = open(SettingType.VOLUME)
        // Picks a volume that differs from the stored one: stored 40 gives 60, and anything else
        // gives 40. That way the assertion cannot pass by leaving the value untouched.
        val volume = if (SystemSettingManager.getLocalVolumeInfo().volume == 40) 60 else 40
        SystemSettingManager.setLocalVolumeInfo(SystemSettingManager.getLocalVolumeInfo().copy(volume = volume))
        // Waits until the page's slider shows the new volume, which proves the page has taken in
        // the change before the boot sound row writes the volume settings back.
        waitUntil("slider") { page.findViewById<CustomSlider>(R.id.settingVolumeSlider).getValue().toInt() == volume }
        page.window.decorView.endIcon(R.id.settingBootVolumeItemView).performClick()
        // The boot sound write must carry the volume seen on the slider, not the one the page
        // opened with.
        assertEquals(volume, SystemSettingManager.getLocalVolumeInfo().volume)
    }

    @Test
    fun aboutRefreshWhoseCheckFailsTakesTheLoadingDown() {
        // Every update service call the page makes goes to this proxy. The update check throws,
        // the task queries answer with empty lists and flows, and any other method returns null.
        ServiceManager.otaService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IOtaService::class.java)) { _, method, _ ->
            when (method.name) {
                "checkUpdate-IoAF18A" -> throw IllegalStateException("network unreachable")
                "getAllDownloadTask" -> emptyList<Any>()
                "downloadTaskFlow" -> MutableStateFlow(emptyList<Any>())
                "getLastCheckedOtaResponseStateFlow" -> MutableStateFlow<Any?>(null)
                else -> null
            }
        } as IOtaService
        try {
            val refresh = open(SettingType.ABOUT).findViewById<View>(R.id.aboutAppUpdateView).findViewById<View>(R.id.settingNormalEndIcon)
            // Clicking before the icon is visible and has its listener would do nothing, so the
            // test waits for both.
            waitUntil("refresh") { refresh.visibility == View.VISIBLE && refresh.hasOnClickListeners() }
            // Keeping the dialog that was latest before the click lets the wait below tell the
            // loading dialog apart from any dialog shown earlier.
            val before = ShadowDialog.getLatestDialog()
            refresh.performClick()
            // A dialog that is new and no longer showing means the loading was both put up and
            // taken down after the failed check.
            waitUntil("loading shown and taken down") { ShadowDialog.getLatestDialog().let { it != null && it !== before && !it.isShowing } }
        } finally {
            // The service is reset to null even when the test fails, so later tests do not meet
            // the throwing proxy.
            ServiceManager.otaService = null
        }
    }

    @Test
    fun aboutShowsTheAppVersion() {
        val row = open(SettingType.ABOUT).findViewById<View>(R.id.aboutAppVersionView)
        // The version row's end text begins with "V " once the page has filled it in, and the wait
        // covers the time that takes.
        waitUntil("app version") { row.findViewById<TextView>(R.id.settingNormalItemEndDesc).text.startsWith("V ") }
    }

    @Test
    fun displayModePageComesBackAfterThePanelTurns() {
        val screen = screen(SettingType.DISPLAY)
        // Opens the display mode page inside the same activity.
        screen.get().findViewById<View>(R.id.displayShowDirectionView).performClick()
        waitUntil("display mode page") { screen.get().findViewById<View>(R.id.displayScreenDirectionVerticalView) != null }
        // Picks whichever direction is not stored, so the click is always a change: a stored
        // vertical value leads to horizontal, and anything else leads to vertical.
        val toPortrait = SystemSettingManager.getLocalDisplayInfo().screenDirection != DisplayScreenDirection.VERTICAL_SCREEN.value
        val chosen = if (toPortrait) R.id.displayScreenDirectionVerticalView else R.id.displayScreenDirectionHorizontalView
        screen.get().findViewById<View>(chosen).performClick()

        // the new direction turns the panel, and the activity is made again with its pages
        screen.recreate()
        val page = screen.get()
        // After recreate, the chosen row's end icon being visible shows that the mode page came
        // back and that it marks the direction just picked.
        waitUntil("display mode page again") { page.findViewById<View>(chosen)?.findViewById<View>(R.id.settingNormalEndIcon)?.visibility == View.VISIBLE }
        // The mode page's own header keeps its title through the recreate.
        assertEquals(page.getString(R.string.DISPLAY_MODE), page.title(R.id.displayScreenDirectionDetailHeader))

        // back, as the activity's header goes back
        page.onBackPressedDispatcher.onBackPressed()
        // Back must return to the display page itself, whose header then carries the DISPLAY
        // title.
        waitUntil("display page") { page.title(R.id.displaySettingDetailHeader) == page.getString(R.string.DISPLAY) }
    }

    @Test
    fun citySearchComesBackAfterThePanelTurns() {
        val screen = screen(SettingType.WEATHER)
        screen.get().findViewById<View>(R.id.cityChooseIncludeWrapper).performClick()
        waitUntil("city search") { screen.get().findViewById<View>(R.id.weatherCitySearch) != null }

        screen.recreate()
        val page = screen.get()
        // isShown requires the search field and all its parents to be visible, so a field that
        // came back hidden fails the wait.
        waitUntil("city search again") { page.findViewById<View>(R.id.weatherCitySearch)?.isShown == true }

        page.onBackPressedDispatcher.onBackPressed()
        waitUntil("weather page") { page.title(R.id.weatherSettingDetailHeader) == page.getString(R.string.WEATHER) }
    }

    @Test
    fun citySearchWithResultsHidesTheNoResultTip() {
        // a local server plays the cloud's city search
        val cloud = MockWebServer()
        // One location in the shape the city search reads, with name, regions, coordinates and id
        // all as strings.
        val london = JSONObject().put("country", "United Kingdom").put("adm1", "England").put("adm2", "London").put("name", "London")
            .put("lat", "51.51").put("lon", "-0.13").put("id", "2643743")
        // The reply wraps the list as data.locations with error 0. Only one response is queued, so
        // only the first request gets it.
        cloud.enqueue(MockResponse().setBody(JSONObject().put("error", 0).put("data", JSONObject().put("locations", JSONArray().put(london))).toString()))
        // Port 0 lets the system pick any free loopback port, which is read back below through
        // cloud.port.
        cloud.start(InetAddress.getByName("127.0.0.1"), 0)
        // The panel.cloud property points the app's cloud calls at the local server for this test
        // only, and the finally block clears it.
        System.setProperty("panel.cloud", "http://127.0.0.1:${cloud.port}")
        try {
            val page = open(SettingType.WEATHER)
            page.findViewById<View>(R.id.cityChooseIncludeWrapper).performClick()
            waitUntil("city search") { page.findViewById<View>(R.id.weatherCitySearch) != null }
            // Typing a partial name starts the search, and the local server answers with London
            // whatever the query.
            page.findViewById<EditText>(R.id.weatherCitySearch).setText("Lon")

            val results = page.findViewById<RecyclerView>(R.id.settingWeatherCityList)
            // One adapter item means the queued reply reached the list.
            waitUntil("London found") { results.adapter?.itemCount == 1 }
            // With a result listed, the tip saying nothing was found stays hidden.
            assertEquals(View.GONE, page.findViewById<View>(R.id.weatherCityNoDataTips).visibility)
        } finally {
            System.clearProperty("panel.cloud")
            cloud.shutdown()
        }
    }

    @Test
    fun bluetoothNetworkAndCubePagesComeBackAfterThePanelTurns() {
        // Bluetooth is set up before the page opens; the returned device is not needed here.
        bluetoothOn()
        val bluetooth = screen(SettingType.BLE)
        bluetooth.recreate()
        waitUntil("Bluetooth page again") { bluetooth.get().title(R.id.bleSettingDetailHeader) == bluetooth.get().getString(R.string.BLUETOOTH) }

        val network = screen(SettingType.WIFI_MANAGER, ssid = "Home")
        network.recreate()
        // The network name reaches the password page only through the intent's extra, so seeing
        // Home again shows the extra survived the recreate.
        waitUntil("the network's password page again") { network.get().findViewById<TextView>(R.id.wifiName)?.text?.toString() == "Home" }

        // the cube's introduction, as the account page opens it
        val cube = Robolectric.buildActivity(SettingCommonActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SettingCommonActivity::class.java)
            .putExtra(SettingCommonActivity.EXTRA_TYPE, SettingType.ACCOUNT_CUBE.value)).setup()
        // SettingCommonActivity is recreated the same way, and the cube's introduction text must
        // be shown again.
        cube.recreate()
        waitUntil("cube introduction again") {
            cube.get().findViewById<TextView>(R.id.accountCastOrCubeAboutText)?.text?.toString() == cube.get().getString(R.string.INTRODUCTION_CUBE)
        }
    }

    @Test
    fun panelTurningWhileHeadphonesPairShowsNoFailure() {
        val headphones = bluetoothOn()
        val screen = screen(SettingType.BLE)
        val app = RuntimeEnvironment.getApplication()
        // The page starts a discovery on opening, and the broadcast below is sent only once the
        // adapter reports it is discovering.
        waitUntil("scan") { app.getSystemService(BluetoothManager::class.java).adapter.isDiscovering }
        // A found-device broadcast with a headphones class, which is what the page receives from a
        // scan that meets the headphones.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones)
            .putExtra(BluetoothDevice.EXTRA_CLASS, BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)))
        val found = screen.get().findViewById<RecyclerView>(R.id.settingScanningBleList)
        // The first row existing means the headphones were listed.
        waitUntil("headphones listed") { found.findViewHolderForAdapterPosition(0) != null }

        // the user taps them: the panel asks them to pair and waits for their answer
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // bondingPeripheralId holding the headphones' address shows the pairing request is still
        // pending when the panel turns.
        waitUntil("pairing") { CkBluetoothManager.bondingPeripheralId.value == headphones.address }

        // the panel turns meanwhile: the page comes back with no failure shown, and nothing breaks
        val crashes = CopyOnWriteArrayList<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Exceptions thrown on the main thread during the recreate would otherwise end the run, so
        // this handler collects them into a list for the assertion below.
        main.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crashes += e }
        try {
            screen.recreate()
            waitUntil("Bluetooth page again") { screen.get().title(R.id.bleSettingDetailHeader) == screen.get().getString(R.string.BLUETOOTH) }
            // The pending pairing must be dropped, with bondingPeripheralId going back to null.
            waitUntil("pairing given up") { CkBluetoothManager.bondingPeripheralId.value == null }
        } finally {
            // The earlier handler is put back before the assertions, so a failing assertion does
            // not leave the collecting handler in place for later tests.
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // No NormalDialogFragment may be left in the fragment manager, since that would be a
        // failure shown to the user.
        assertEquals(emptyList<Fragment>(), screen.get().supportFragmentManager.fragments.filterIsInstance<GlobalDialog.NormalDialogFragment>())
    }
}
