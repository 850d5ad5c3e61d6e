package com.galrenex.hue

import com.galrenex.common.lan.MdnsManager

/**
 * Passes the whole bridgeId-to-port map in one call to MdnsManager.
 */
internal suspend fun removeHueListener(bridgeIdToPort: MutableMap<String, Int>, ) {
    val jmdnsManager = MdnsManager
    jmdnsManager.removeJmdnsListener(bridgeIdToPort)
}
