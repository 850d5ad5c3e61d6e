/*
 * Maps each permission constant to a fixed four-character string of zeros and ones, read through
 * value.
 */
package com.galrenex.common.service_manager

enum class Permission(val value: String) {
    UpdateUpdated("1100"),
    Updated("0100"),
    UpdatedConfigure("0110"),
    UpdateUpdatedConfigure("1110")
}
