/*
 * Applies the same mapping to motion settings. In one form motionInterval becomes detectInterval;
 * in the other it becomes judgeTime, and motionSensitivity becomes sensitivity. Only Number values
 * are written, and non-map settings or missing keys change nothing.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import android.util.Log
import com.galrenex.zigbee.safeGetSettingsPropertyValue

fun transformMotionSettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    // Logs the raw settings before the type check, so non-map input is logged too.
    Log.d("TAG", "transformMotionSettings: $settings")
    if (settings is Map<*, *>) {
        settings.safeGetSettingsPropertyValue("motionInterval")
            ?.let { it as? Number }
            ?.let { websocketParams["detectInterval"] = it }
    }
}

fun transformMotionSettingsToJudgeTimeAndSensitivity(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    if (settings is Map<*, *>) {
        val motionInterval = settings.safeGetSettingsPropertyValue("motionInterval") as? Number
        val motionSensitivity =
            settings.safeGetSettingsPropertyValue("motionSensitivity") as? Number
        motionInterval?.let { websocketParams["judgeTime"] = it }
        motionSensitivity?.let { websocketParams["sensitivity"] = it }
    }
}
