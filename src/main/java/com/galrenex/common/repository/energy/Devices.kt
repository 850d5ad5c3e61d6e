/*
 * Pairs a device's record id with its uiid as one immutable value.
 */
package com.galrenex.common.repository.energy

data class Devices(
    val recordId: String,
    val uiid: Int,
)
