/*
 * Maps integer codes 0, 1 and 2 to statuses; fromValue gives null for null or unknown codes.
 */
package com.galrenex.common.model

enum class ComfortStatus(val value: Int) {
    COMFORT(0),
    LOW(1),
    HIGH(2);

    companion object {
        fun fromValue(value: Int?): ComfortStatus? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
