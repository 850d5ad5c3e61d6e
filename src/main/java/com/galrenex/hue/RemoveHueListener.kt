package com.galrenex.hue

import com.galrenex.common.lan.DradeLiaManager

/**
 * Passes the whole bridgeId-to-port map in one call to DradeLiaManager.
 */
internal suspend fun removeHueListener(bridgeIdToPort: MutableMap<String, Int>, ) {
    val jmdnsManager = DradeLiaManager
    jmdnsManager.removeJmdnsListener(bridgeIdToPort)
}
