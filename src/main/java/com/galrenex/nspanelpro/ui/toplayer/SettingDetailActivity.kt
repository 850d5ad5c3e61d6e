package com.galrenex.nspanelpro.ui.toplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.AboutSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.AccountSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.BluetoothSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.DefaultSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.DisplaySettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.LanguageSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.LocalWebFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.ThermostatSystemSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.TimeZoneManagerFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.TimeZoneSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.VolumeSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.WeatherSettingFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.WifiManagerFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.WifiSettingFragment
import com.veltaFen.R
import com.veltaFen.databinding.ActivitySettingDetailBinding

/** One settings page: the fragment of the [SettingType] value in [EXTRA_TYPE]. */
class SettingDetailActivity : BaseActivity() {
    companion object {
        const val EXTRA_TYPE = "settingType"
        const val EXTRA_SSID = "ssid"

        /**
         * newTask is needed when context is not an Activity, since Android requires
         * FLAG_ACTIVITY_NEW_TASK then.
         */
        fun actionStart(context: Context, type: Int, ssid: String? = null, newTask: Boolean = false) {
            context.startActivity(Intent(context, SettingDetailActivity::class.java).apply {
                if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_TYPE, type)
                // Only the WIFI_MANAGER page reads the ssid.
                ssid?.let { putExtra(EXTRA_SSID, it) }
            })
        }
    }

    private lateinit var binding: ActivitySettingDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back goes through the dispatcher, so back callbacks registered by the fragment run
        // before the activity closes.
        binding.settingDetailHeader.setOnLeftButtonClickListener { onBackPressedDispatcher.onBackPressed() }

        // After recreation the restored fragment is kept and no new one is created.
        if (savedInstanceState != null) return
        // A missing extra (-1) or an unknown value closes the activity without showing a page.
        val type = SettingType.entries.firstOrNull { it.value == intent.getIntExtra(EXTRA_TYPE, -1) } ?: run {
            finish()
            return
        }
        val (title, fragment) = pageOf(type)
        binding.settingDetailHeader.setTitle(title)
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, fragment)
            .commit()
    }

    /**
     * The when must cover every SettingType, so a new enum entry does not compile until it is
     * mapped here. ACCOUNT_CAST and ACCOUNT_CUBE open the plain account page here.
     */
    private fun pageOf(type: SettingType): Pair<String, Fragment> = when (type) {
        SettingType.WIFI -> getString(R.string.WIRELESS_NETWORK).let { it to WifiSettingFragment(it) }
        // A missing ssid becomes an empty string.
        SettingType.WIFI_MANAGER -> getString(R.string.WIRELESS_NETWORK) to WifiManagerFragment(intent.getStringExtra(EXTRA_SSID).orEmpty())
        SettingType.BLE -> getString(R.string.BLUETOOTH).let { it to BluetoothSettingFragment(it) }
        SettingType.ACCOUNT, SettingType.ACCOUNT_CAST, SettingType.ACCOUNT_CUBE -> getString(R.string.EWELINK_ACCOUNT) to AccountSettingFragment()
        SettingType.TIMEZONE -> getString(R.string.TIME_ZONE) to TimeZoneSettingFragment()
        SettingType.TIMEZONE_MANAGER -> getString(R.string.TIME_ZONE) to TimeZoneManagerFragment()
        SettingType.WEATHER -> getString(R.string.WEATHER).let { it to WeatherSettingFragment(it) }
        SettingType.DISPLAY -> getString(R.string.DISPLAY).let { it to DisplaySettingFragment(it) }
        SettingType.LANGUAGE -> getString(R.string.Language) to LanguageSettingFragment()
        SettingType.VOLUME -> getString(R.string.VOLUME) to VolumeSettingFragment()
        SettingType.SYS_SETTINGS -> getString(R.string.DEVICE_SETTINGS) to DefaultSettingFragment()
        SettingType.ABOUT -> getString(R.string.ABOUT).let { it to AboutSettingFragment(it) }
        SettingType.THERMOSTAT_SYSTEM -> getString(R.string.THERMOSTAT_CENTRAL_HEATING) to ThermostatSystemSettingFragment()
        SettingType.LOCAL_WEB -> getString(R.string.LOCAL_WEB_TITLE) to LocalWebFragment()
    }
}
