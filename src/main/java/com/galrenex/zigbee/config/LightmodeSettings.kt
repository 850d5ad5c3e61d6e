/*
 * Holds ten light mode entries as strings in one immutable value; copy() changes single fields and
 * keeps the rest.
 */
package com.galrenex.zigbee.config

data class LightmodeSettings (
    val rgbMode : String,
    val cctMode : String,
    val brightMode : String,
    val computerMode : String,
    val readMode : String,
    val nightLightMode : String,
    val partyMode : String,
    val leisureMode : String,
    val softMode : String,
    val colorfulMode : String
)
