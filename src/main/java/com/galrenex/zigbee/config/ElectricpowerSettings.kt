/*
 * Wraps one string setting; the data class gives value equality and copy.
 */
package com.galrenex.zigbee.config

data class ElectricpowerSettings(
    val uploadThresholdNode: String
)
