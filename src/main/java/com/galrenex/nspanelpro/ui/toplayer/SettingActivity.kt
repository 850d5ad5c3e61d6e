package com.galrenex.nspanelpro.ui.toplayer

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.nspanelpro.ui.adapter.settings.SettingsAdapter
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingInfo
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingType
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.R
import com.veltaFen.databinding.ActivitySettingBinding

/** The settings list; each entry opens its page in [SettingDetailActivity]. */
class SettingActivity : BaseActivity(), SettingsAdapter.SettingItemClickListener {

    private lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.settingsHeader.setTitle(getString(R.string.SETTINGS))
        binding.settingsHeader.setOnLeftButtonClickListener { finish() }
        binding.settingList.layoutManager = LinearLayoutManager(this)
        binding.settingList.adapter = SettingsAdapter(settingList(), ThemeRepository.theme, this)
    }

    /**
     * List order is the order on screen. Pages such as WIFI_MANAGER, TIMEZONE_MANAGER and
     * ACCOUNT_CAST are not listed here; they open only from other pages.
     */
    private fun settingList(): MutableList<SettingInfo> = mutableListOf(
        SettingInfo(SettingType.WIFI, getString(R.string.WIRELESS_NETWORK), R.drawable.ic_wifi, R.drawable.ic_wifi),
        SettingInfo(SettingType.BLE, getString(R.string.BLUETOOTH), R.drawable.common_setting_ble, R.drawable.common_setting_ble_simple),
        SettingInfo(SettingType.ACCOUNT, getString(R.string.EWELINK_ACCOUNT), R.drawable.common_setting_account, R.drawable.common_setting_account_simple),
        SettingInfo(SettingType.TIMEZONE, getString(R.string.TIME_ZONE), R.drawable.ic_timezone, R.drawable.ic_timezone),
        SettingInfo(SettingType.WEATHER, getString(R.string.WEATHER), R.drawable.ic_weather, R.drawable.ic_weather),
        SettingInfo(SettingType.DISPLAY, getString(R.string.DISPLAY), R.drawable.common_setting_display, R.drawable.common_setting_display_simple),
        SettingInfo(SettingType.LANGUAGE, getString(R.string.Language), R.drawable.common_setting_language, R.drawable.common_setting_language_simple),
        SettingInfo(SettingType.VOLUME, getString(R.string.VOLUME), R.drawable.ic_volume, R.drawable.ic_volume),
        SettingInfo(SettingType.THERMOSTAT_SYSTEM, getString(R.string.THERMOSTAT_CENTRAL_HEATING), R.drawable.common_setting_theremostat_system, R.drawable.common_setting_theremostat_system),
        SettingInfo(SettingType.LOCAL_WEB, getString(R.string.LOCAL_WEB_TITLE), R.drawable.common_setting_local_web, R.drawable.common_setting_local_web_simple),
        SettingInfo(SettingType.SYS_SETTINGS, getString(R.string.DEVICE_SETTINGS), R.drawable.common_advanced_setting, R.drawable.common_advanced_setting_simple),
        SettingInfo(SettingType.ABOUT, getString(R.string.ABOUT), R.drawable.common_setting_about, R.drawable.common_setting_about_simple)
    )

    override fun onItemClick(settingInfo: SettingInfo) {
        // Taps on disabled entries are ignored.
        if (settingInfo.disable) return
        // Passes the enum's int value; SettingDetailActivity maps it back and closes itself on an
        // unknown value.
        SettingDetailActivity.actionStart(this, settingInfo.type.value)
    }
}
