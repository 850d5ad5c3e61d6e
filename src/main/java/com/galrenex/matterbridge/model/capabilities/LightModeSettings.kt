/*
 * Ten lighting mode settings, each a String; every one is required because none is nullable or has
 * a default.
 */
package com.galrenex.matterbridge.model.capabilities

data class LightModeSettings(
    val rgbMode: String,
    val cctMode: String,
    val brightMode: String,
    val computerMode: String,
    val readMode: String,
    val nightLightMode: String,
    val partyMode: String,
    val leisureMode: String,
    val softMode: String,
    val colorfulMode: String
)
