/*
 * Maps each do-not-disturb notification category to its raw string key and back.
 */
package com.galrenex.common.model

enum class DndNotifyType(val raw: String) {
    SECURITY_ALARM("securityAlarm"),
    ALARM_CLOCK("alarmClock"),
    SUB_DEVICE_CHANGE("subDeviceChange"),
    MESSAGE_BOARD("messageBoard"),
    SCENE_TRIGGER("sceneTrigger"),
    OPEN_API("openApi");

    companion object {
        /**
         * Throws NoSuchElementException when no entry has the given raw string.
         */
        fun fromRaw(raw: String): DndNotifyType = entries.first { it.raw == raw }
    }
}
