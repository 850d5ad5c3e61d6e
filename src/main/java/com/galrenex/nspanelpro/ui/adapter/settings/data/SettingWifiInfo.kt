package com.galrenex.nspanelpro.ui.adapter.settings.data

import com.galrenex.nspanelpro.utils.WifiHelper

/**
 * Scanned or saved network row; every field is mutable so one entry can be refreshed in place.
 */
data class SettingWifiInfo(
    var imageId: Int,
    var bssid: String,// WiFi 的 Bssid
    var ssid: String,// WiFi 名称
    var rssi: Int,
    var isWifiConfigured: Boolean,
    var band: WifiHelper.Companion.WifiBand,// 频段
    var isDualFreq: Boolean// 是否双频
    )
