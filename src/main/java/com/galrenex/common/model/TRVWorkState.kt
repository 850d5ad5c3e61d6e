/*
 * Maps a thermostat valve's string work-state codes to enum entries.
 */
package com.galrenex.common.model

enum class TRVWorkState(val value: String) {
    INACTIVE("0"),
    HEATING("1"),
    COOLING("2"),
    FAN_ONLY("3");

    companion object {
        /**
         * Returns null for a null or unknown code, such as "4".
         */
        fun fromValue(value: String?): TRVWorkState? {
            return entries.firstOrNull { it.value == value }
        }
    }

}
