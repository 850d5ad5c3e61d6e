/*
 * Holds a mutable checking flag and an optional upgrade version.
 */
package com.galrenex.zigbee.ota

data class OTAInfo(
    var isChecking: Boolean,
    var upgradeVersion: String?,
)
