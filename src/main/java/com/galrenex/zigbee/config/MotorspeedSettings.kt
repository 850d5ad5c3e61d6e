/*
 * Wraps speedRange as one string, and any bounds it names stay unparsed here.
 */
package com.galrenex.zigbee.config

data class MotorspeedSettings (
    val speedRange : String
)
