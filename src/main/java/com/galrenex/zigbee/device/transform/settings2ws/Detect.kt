/*
 * Copies detect settings from an untyped settings map into a websocket parameter map. Each key is
 * read through safeGetSettingsPropertyValue and written only when it is a Number. Other values,
 * missing keys and non-map settings leave the target unchanged.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformDetectSettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings is Map<*, *>) {
        settings.safeGetSettingsPropertyValue("detectInterval")
            ?.let { it as? Number }
            ?.let { websocketParams["detectInterval"] = it }
    }
}

fun transformDetectSettingsToJudgeTimeAndSensitivity(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings is Map<*, *>) {
        // Here detectInterval goes out as judgeTime rather than under its own name.
        val detectInterval = settings.safeGetSettingsPropertyValue("detectInterval") as? Number
        val detectSensitivity =
            settings.safeGetSettingsPropertyValue("detectSensitivity") as? Number
        detectInterval?.let { websocketParams["judgeTime"] = it }
        detectSensitivity?.let { websocketParams["sensitivity"] = it }
    }
}
