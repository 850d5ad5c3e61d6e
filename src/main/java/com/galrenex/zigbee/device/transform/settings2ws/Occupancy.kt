/*
 * Copies occupancy sensitivity and the o2u interval into detection and judgeTime.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Transforms the occupancy settings into WebSocket params.
 */
fun transformOccupancySettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    val detection = settings.safeGetSettingsPropertyValue("occupancy_sensitivity") as? Number
    val judgeTime = settings.safeGetSettingsPropertyValue("occupancy_interval_o2u") as? Number
    detection?.also {
        // Each key is written only when its setting is a Number, truncated so that 2.9 becomes 2.
        // A missing setting leaves its key unchanged.
        websocketParams["detection"] = it.toInt()
    }
    judgeTime?.also {
        websocketParams["judgeTime"] = it.toInt()
    }
}
