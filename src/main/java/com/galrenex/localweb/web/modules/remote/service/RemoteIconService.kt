/*
 * Turns a device uiid into a remote icon URL through a fixed lookup table.
 */
package com.galrenex.localweb.web.modules.remote.service

import com.galrenex.localweb.web.util.buildIconUrl

object RemoteIconService {
    private const val DEFAULT_REMOTE_ICON = "remote"

    // uiid 对应的遥控器图标名
    val uiidToIconName = mapOf(
        174 to "r5",
        177 to "s_mate",
    )

    fun resolveIconUrl(uiid: Int?): String {
        // A null or unlisted uiid, such as 175, gets the default "remote" icon.
        val iconName = uiidToIconName[uiid] ?: DEFAULT_REMOTE_ICON
        return buildIconUrl(iconName)
    }
}
