/*
 * Turns an rssi reading into a wifi icon for one wave slot; offline devices get common_wifi_0
 * whatever the reading.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun SplitChannelSwitchClassicCardVH.onWaveRssiChanged(
    onlineStatus: DeviceStatusManager.OnlineStatus,
    wave: UIIDConfig.Wave,
    value: Any?,
) {
    // Non-Int values, null included, return early and leave the icon unchanged.
    if (value !is Int) return
    val imgResId = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
        R.drawable.common_wifi_0
    } else {
        ImageResProvider.getWifiImageIdByRssi(value)
    }
    // The icon is a view, so it is set on the main thread
    CoroutineScope(Dispatchers.Main).launch {
        // The launch is not joined, so this function returns before the icon is set.
        setWaveIcon(wave, imgResId)
    }
}
