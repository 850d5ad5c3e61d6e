/*
 * Copies the illumination correction to the key of the same name, truncated to Int, so 3.7 gives
 * 3. Values that are absent or not numbers are skipped.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformIlluminationSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        return
    }
    val illuminationCorrection =
        settings.safeGetSettingsPropertyValue("illuminationCorrection") as? Number
    illuminationCorrection?.let {
        websocketParams.put("illuminationCorrection", it.toInt())
    }
}
