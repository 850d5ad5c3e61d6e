/*
 * Maps the strings auto, manual and off to modes; null or unmatched strings give null.
 */
package com.galrenex.common.model

/**
 * 控制模式
 */
enum class ControlMode(val value: String) {
    AUTO("auto"),
    MANUAL("manual"),
    OFF("off");

    companion object {
        fun fromValue(value: String?): ControlMode? = values().firstOrNull { it.value == value }
    }
}
