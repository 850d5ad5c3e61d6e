/*
 * Closed set of auto-action kinds, each carrying its wire string.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

sealed class ActionType(val value: String) {
    object Time : ActionType("time")
    object Volume : ActionType("volume")

    companion object {
        fun fromString(type: String): ActionType {
            // Matching ignores case, so "TIME" gives Time. Any other string throws
            // IllegalArgumentException.
            return when (type.lowercase()) {
                "time" -> Time
                "volume" -> Volume
                else -> throw IllegalArgumentException("Invalid action type: $type")
            }
        }
    }
}
