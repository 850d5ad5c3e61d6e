/*
 * Holds one capabilities string; equality, hashing and copy come from the data class.
 */
package com.galrenex.zigbee.config

data class ExternalSettings(
    val supportedCapabilities: String
)
