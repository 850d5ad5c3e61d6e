/*
 * Work modes, each tied to an integer value that fromValue maps back to an entry.
 */
package com.galrenex.common.model

enum class WorkMode(val value: Int) {
    Manual(0),
    Eco(1),
    Auto(2),
    Boost(3),
    Timer(4),
    TEMPORARY_MANUAL(5),
    TEMPORARY_CONTROL(6),
    ;

    companion object {
        /**
         * Returns null for a null value or an unmatched number such as 7.
         */
        fun fromValue(value: Int?): WorkMode? =
            entries.firstOrNull { it.value == value }
    }
}
