/*
 * Holds the default parameter map for each LightMode constant, one property per mode, plus a
 * mutable ltype slot for the current mode. The map values are typed Any, so callers must cast what
 * they read. getLightTypeDefaultConfig builds a fresh instance and returns one of these maps by
 * name, so every lookup gets these defaults.
 */
package com.galrenex.common.model

/**
 * normal is an empty map; bright, read, computer and nightLight hold only "br" and "ct"; the four
 * RGB modes add "tf", "sp" and a "colorList" of hue and saturation maps, for example four colours
 * in partyRGB and three in softRGB, all at saturation 100.
 */
data class LightModeStatus(
    var ltype: LightMode? = null,
    val normal: Map<String, Any> = mapOf(
    ),
    val bright: Map<String, Any> = mapOf(
        "br" to 100,
        "ct" to 100,
    ),
    val read: Map<String, Any> = mapOf(
        "br" to 100,
        "ct" to 50
    ),
    val computer: Map<String, Any> = mapOf(
        "br" to 80,
        "ct" to 100
    ),
    val nightLight: Map<String, Any> = mapOf(
        "br" to 1,
        "ct" to 50
    ),
    val partyRGB: Map<String, Any> = mapOf(
        "br" to 60,
        "tf" to 3,
        "sp" to 60,
        "colorList" to listOf(
            mapOf("hue" to 0, "saturation" to 100),
            mapOf("hue" to 180, "saturation" to 100),
            mapOf("hue" to 60, "saturation" to 100),
            mapOf("hue" to 120, "saturation" to 100)
        )
    ),
    val leisureRGB: Map<String, Any> = mapOf(
        "br" to 60,
        "tf" to 2,
        "sp" to 40,
        "colorList" to listOf(
            mapOf("hue" to 47, "saturation" to 100),
            mapOf("hue" to 295, "saturation" to 100),
            mapOf("hue" to 178, "saturation" to 100)
        )
    ),
    val softRGB: Map<String, Any> = mapOf(
        "br" to 60,
        "tf" to 2,
        "sp" to 30,
        "colorList" to listOf(
            mapOf("hue" to 46, "saturation" to 100),
            mapOf("hue" to 180, "saturation" to 100),
            mapOf("hue" to 318, "saturation" to 100)
        )
    ),
    val colorfulRGB: Map<String, Any> = mapOf(
        "br" to 60,
        "tf" to 3,
        "sp" to 60,
        "colorList" to listOf(
            mapOf("hue" to 25, "saturation" to 100),
            mapOf("hue" to 60, "saturation" to 100),
            mapOf("hue" to 186, "saturation" to 100),
            mapOf("hue" to 302, "saturation" to 100)
        )
    )
)
