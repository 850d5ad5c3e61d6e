package com.galrenex.nspanelpro.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.toplayer.SettingDetailActivity
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings pages open in SettingDetailActivity, store what the user switches and show the app version. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest : BehindGate() {
    /**
     * The page counts as open once some fragment has a view; EXTRA_TYPE carries the type's value,
     * not the enum.
     */
    private fun open(type: SettingType) = Robolectric.buildActivity(SettingDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity::class.java).putExtra(SettingDetailActivity.EXTRA_TYPE, type.value))
        .setup().get().also { waitUntil("page") { it.supportFragmentManager.fragments.any { f -> f.view != null } } }

    /**
     * The switch is the row's end icon; clicking the row itself is not what toggles it.
     */
    private fun View.endIcon(row: Int): View = findViewById<View>(row).findViewById(R.id.settingNormalEndIcon)

    @Test
    fun displaySwitchesAutomaticBrightness() {
        // Compared with the value read before, so the test holds whatever the stored default is.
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
    fun aboutShowsTheAppVersion() {
        val row = open(SettingType.ABOUT).findViewById<View>(R.id.aboutAppVersionView)
        // The version row is filled asynchronously and must start with "V ".
        waitUntil("app version") { row.findViewById<TextView>(R.id.settingNormalItemEndDesc).text.startsWith("V ") }
    }
}
