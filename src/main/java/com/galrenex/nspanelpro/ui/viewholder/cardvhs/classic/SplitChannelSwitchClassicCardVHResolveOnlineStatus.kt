/*
 * Maps the online and LAN-online flags to one OnlineStatus value, logging both inputs first.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager

/**
 * 解析在线状态和局域网在线状态
 * @param online 在线状态
 * @param lanOnline 局域网在线状态
 */
internal suspend fun resolveOnlineStatus(online: Boolean, lanOnline: Boolean): DeviceStatusManager.OnlineStatus {
    Log.i("SplitChannelSwitchClassicCardVH", "online:$online, lanOnline: $lanOnline")
    // LAN takes priority over plain online: online=true with lanOnline=true gives LanOnline, and
    // both false give Offline.
    return when {
        lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline//LAN状态
        online -> DeviceStatusManager.OnlineStatus.Online//在线状态
        else -> DeviceStatusManager.OnlineStatus.Offline//离线状态
    }
}
