/*
 * Lists the notification kinds, each with its string value. fromValue falls back to NORMAL for an
 * unknown string, while safeFromValue returns null. Both compare the string exactly, including
 * case.
 */
package com.galrenex.common.repository.message_center

/**
 * 消息通知的类型枚举
 */
enum class NotificationType(val value: String) {
    NORMAL("normal"),
    ALERT("alert"),
    CLOCK("clock"),
    /**
     * String values use hyphens, so "count-down" maps to COUNT_DOWN.
     */
    COUNT_DOWN("count-down"),
    DEVICE("device"),
    UPGRADE("upgrade"),
    RECEIVE_UPGRADE("receive-upgrade"),
    CALL_RECORD("call-record"),
    NO_PUSH("no-push"),
    FOUND_MATTER("found-matter"),
    MESSAGE_BOARD("message-board"),
    WEB_SHORTCUT("web-shortcut")
    ;

    companion object {
        fun fromValue(value: String): NotificationType {
            return entries.find { it.value == value } ?: NORMAL
        }

        fun safeFromValue(value: String): NotificationType? {
            return entries.find { it.value == value }
        }
    }
}
