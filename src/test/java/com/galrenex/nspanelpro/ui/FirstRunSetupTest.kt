package com.galrenex.nspanelpro.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.activity.SetupActivity
import com.galrenex.nspanelpro.ui.fragment.init.RegionSelectFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.LanguageSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.WifiSettingFragment
import com.veltaFen.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** First-run setup: welcome, then language, then region (stored), then the Wi-Fi page. */
@RunWith(RobolectricTestRunner::class)
class FirstRunSetupTest : BehindGate() {
    @Test
    fun welcomeLanguageRegionThenWifi() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        fun shown(): Fragment? = setup.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // Null until the shown page's first list has a row.
        fun firstRow(): View? = shown()?.view?.let { rows(it) }?.takeIf { it.childCount > 0 }?.getChildAt(0)

        setup.findViewById<View>(R.id.welcomeStartButton).performClick()
        // The page's list fills after the fragment shows, so both are awaited.
        waitUntil("language page") { shown() is LanguageSettingFragment && firstRow() != null }
        // Whichever language is listed first. The choice itself is not checked.
        firstRow()!!.performClick()
        waitUntil("region page") { shown() is RegionSelectFragment && firstRow() != null }
        firstRow()!!.performClick()
        waitUntil("Wi-Fi page") { shown() is WifiSettingFragment }
        // Picking a region stores it as selected.
        assertTrue(SystemSettingManager.getLocalRegionInfo()?.select == true)
        // the setup's own header alone: the Settings page's header (and its back arrow) is hidden
        val wifiPage = shown()!!.requireView()
        assertTrue(wifiPage.findViewById<View>(R.id.welcomePageHeader).isShown)
        assertFalse("Settings header shown", wifiPage.findViewById<View>(R.id.wifiSettingDetailHeader).isShown)
    }

    /**
     * Depth-first in child order: returns the first RecyclerView found, or null when there is
     * none.
     */
    private fun rows(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rows(view.getChildAt(it)) }
        else -> null
    }
}
