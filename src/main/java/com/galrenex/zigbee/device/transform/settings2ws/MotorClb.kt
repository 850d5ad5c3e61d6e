/*
 * Writes fullCompTime from the allOpenTimeOffset setting whenever settings is a map. An offset of
 * 5 gives enable true and time 5, while a missing or non-numeric offset gives enable false and a
 * null time.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformMotorClbSettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    (settings.safeGetSettingsPropertyValue("allOpenTimeOffset") as? Number).let {
        websocketParams["fullCompTime"] = mapOf(
            "enable" to (it != null),
            "time" to it
        )
    }
}
