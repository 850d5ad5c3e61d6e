package com.galrenex.nspanelpro.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.veltaFen.R
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * Settings pages open in SettingDetailActivity, store what the user switches and show the app version; the pages
 * come back, titles and all, when the activity is made again.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest : BehindGate() {
    private fun screen(type: SettingType) = Robolectric.buildActivity(SettingDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity::class.java).putExtra(SettingDetailActivity.EXTRA_TYPE, type.value))
        .setup().also { waitUntil("page") { it.get().supportFragmentManager.fragments.any { f -> f.view != null } } }

    private fun open(type: SettingType) = screen(type).get()

    /** The title in the page's own header [header]. */
    private fun Activity.title(header: Int): String? = findViewById<View>(header)?.findViewById<TextView>(R.id.tvNavTitle)?.text?.toString()

    private fun View.endIcon(row: Int): View = findViewById<View>(row).findViewById(R.id.settingNormalEndIcon)

    @Test
    fun displaySwitchesAutomaticBrightness() {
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
        val volume = if (SystemSettingManager.getLocalVolumeInfo().volume == 40) 60 else 40
        SystemSettingManager.setLocalVolumeInfo(SystemSettingManager.getLocalVolumeInfo().copy(volume = volume))
        waitUntil("slider") { page.findViewById<CustomSlider>(R.id.settingVolumeSlider).getValue().toInt() == volume }
        page.window.decorView.endIcon(R.id.settingBootVolumeItemView).performClick()
        assertEquals(volume, SystemSettingManager.getLocalVolumeInfo().volume)
    }

    @Test
    fun aboutRefreshWhoseCheckFailsTakesTheLoadingDown() {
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
            waitUntil("refresh") { refresh.visibility == View.VISIBLE && refresh.hasOnClickListeners() }
            val before = ShadowDialog.getLatestDialog()
            refresh.performClick()
            waitUntil("loading shown and taken down") { ShadowDialog.getLatestDialog().let { it != null && it !== before && !it.isShowing } }
        } finally {
            ServiceManager.otaService = null
        }
    }

    @Test
    fun aboutShowsTheAppVersion() {
        val row = open(SettingType.ABOUT).findViewById<View>(R.id.aboutAppVersionView)
        waitUntil("app version") { row.findViewById<TextView>(R.id.settingNormalItemEndDesc).text.startsWith("V ") }
    }

    @Test
    fun displayModePageComesBackAfterThePanelTurns() {
        val screen = screen(SettingType.DISPLAY)
        screen.get().findViewById<View>(R.id.displayShowDirectionView).performClick()
        waitUntil("display mode page") { screen.get().findViewById<View>(R.id.displayScreenDirectionVerticalView) != null }
        val toPortrait = SystemSettingManager.getLocalDisplayInfo().screenDirection != DisplayScreenDirection.VERTICAL_SCREEN.value
        val chosen = if (toPortrait) R.id.displayScreenDirectionVerticalView else R.id.displayScreenDirectionHorizontalView
        screen.get().findViewById<View>(chosen).performClick()

        // the new direction turns the panel, and the activity is made again with its pages
        screen.recreate()
        val page = screen.get()
        waitUntil("display mode page again") { page.findViewById<View>(chosen)?.findViewById<View>(R.id.settingNormalEndIcon)?.visibility == View.VISIBLE }
        assertEquals(page.getString(R.string.DISPLAY_MODE), page.title(R.id.displayScreenDirectionDetailHeader))

        // back, as the activity's header goes back
        page.onBackPressedDispatcher.onBackPressed()
        waitUntil("display page") { page.title(R.id.displaySettingDetailHeader) == page.getString(R.string.DISPLAY) }
    }

    @Test
    fun citySearchComesBackAfterThePanelTurns() {
        val screen = screen(SettingType.WEATHER)
        screen.get().findViewById<View>(R.id.cityChooseIncludeWrapper).performClick()
        waitUntil("city search") { screen.get().findViewById<View>(R.id.weatherCitySearch) != null }

        screen.recreate()
        val page = screen.get()
        waitUntil("city search again") { page.findViewById<View>(R.id.weatherCitySearch)?.isShown == true }

        page.onBackPressedDispatcher.onBackPressed()
        waitUntil("weather page") { page.title(R.id.weatherSettingDetailHeader) == page.getString(R.string.WEATHER) }
    }
}
