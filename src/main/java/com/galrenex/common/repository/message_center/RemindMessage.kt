/*
 * Maps a string to NORMAL or ALERT ignoring case, so "Alert" gives ALERT and any other string
 * gives null.
 */
package com.galrenex.common.repository.message_center

enum class RemindMessage(val value: String) {
    NORMAL("normal"),
    ALERT("alert");

    companion object {
        fun fromValue(value: String): RemindMessage? {
            return RemindMessage.entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
        }
    }
}
