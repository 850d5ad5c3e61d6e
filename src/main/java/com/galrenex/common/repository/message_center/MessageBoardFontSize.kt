/*
 * Maps font-size strings to constants; fromValue matches case-insensitively, so "Large" gives
 * LARGE, and it returns null for unknown strings.
 */
package com.galrenex.common.repository.message_center

enum class MessageBoardFontSize(val value: String) {
    SMALL("small"),
    MIDDLE("middle"),
    LARGE("large");

    companion object {
        fun fromValue(value: String): MessageBoardFontSize? {
            return entries.find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
