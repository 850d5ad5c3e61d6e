/*
 * Converts alarm settings into a single "alarmSetting" map for the WebSocket side. It reads six
 * optional properties: enable, light, ring, volume level, duration and test. Each one is copied or
 * mapped only when it has the expected type. Names are changed on the way, so "enable" becomes
 * "voice" and "ring" becomes "alertSound". Ring names map to "alarmN" identifiers and volume
 * levels map to 0–3. Nothing is written when no property is present.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * Unrecognised level strings fall back to 1, the same as "medium".
 */
private fun mapAlarmVolumeLevelToInt(level: String): Int {
    return when (level) {
        "low" -> 0
        "medium" -> 1
        "high" -> 2
        "highest" -> 3
        else -> 1
    }
}

private val ringToAlertSoundMap: Map<String, String> = mapOf(
    "siren_classic" to "alarm0",
    "siren_steady" to "alarm1",
    "tone_chirp" to "alarm2",
    "siren_rising" to "alarm3",
    "tone_hi_lo" to "alarm4",
    "siren_warning" to "alarm5",
    "siren_rapid" to "alarm6",
    "tone_intermittent" to "alarm7",
    "siren_emergency" to "alarm8",
    "tone_pulse" to "alarm9",
    "chime_doorbell" to "alarm10",
    "chime_classic_clock" to "alarm11",
    "chime_electronic_clock" to "alarm12",
    "chime_bright" to "alarm13",
    "chime_soft" to "alarm14"
)

fun transformAlarmSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?
) {
    val settingsMap = settings as? Map<String, Any?> ?: return

    val alarmSetting = mutableMapOf<String, Any>()

    val enable = settingsMap.safeGetSettingsPropertyValue("enable") as? Boolean
    val enableLight = settingsMap.safeGetSettingsPropertyValue("enableLight") as? Boolean
    val ring = settingsMap.safeGetSettingsPropertyValue("ring") as? String
    val volumeLevel = settingsMap.safeGetSettingsPropertyValue("volumeLevel") as? String
    val duration = settingsMap.safeGetSettingsPropertyValue("duration") as? Number
    val test = settingsMap.safeGetSettingsPropertyValue("test") as? Boolean

    // voice
    if (enable != null) alarmSetting["voice"] = enable
    // light
    if (enableLight != null) alarmSetting["light"] = enableLight

    // alertSound (ring mapping)
    if (ring != null) {
        // A ring name not in the table becomes "alarm0".
        val mappedRing = ringToAlertSoundMap[ring] ?: "alarm0"
        alarmSetting["alertSound"] = mappedRing
    }

    // volume (0: low,1: medium,2: high,3: highest)
    if (volumeLevel != null) {
        alarmSetting["volume"] = mapAlarmVolumeLevelToInt(volumeLevel)
    }
    // duration
    if (duration != null) alarmSetting["duration"] = duration.toInt()

    // test
    if (test != null) {
        alarmSetting["test"] = test
    }

    // This keeps an empty map from overwriting or creating "alarmSetting".
    if (alarmSetting.isNotEmpty()) {
        websocketParams["alarmSetting"] = alarmSetting as Map<String, Any>
    }
}
