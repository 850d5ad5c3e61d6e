/*
 * Work states, each tied to a string code, looked up either by code or by entry name.
 */
package com.galrenex.common.model

/**
 * 设备当前工作状态
 */
enum class WorkState(val code: String) {
    INACTIVE("0"),
    HEATING("1"),
    ;

    companion object {
        fun fromCode(code: String?): WorkState? =
            entries.firstOrNull { it.code == code }

        /**
         * Matches the exact entry name, so "HEATING" works but "heating" or "1" gives null.
         */
        fun fromName(name: String?): WorkState? =
            entries.firstOrNull { it.name == name }
    }
}
