/*
 * Looks up a light mode's default parameter map from its name string.
 */
package com.galrenex.common.model

/**
 * Matching is exact and case-sensitive, so any unknown name, such as "party", falls back to the
 * empty normal map.
 */
fun getLightTypeDefaultConfig(lightMode:String): Map<String, Any> {

    val lightModeStatus= LightModeStatus();

    return when (lightMode){
        "softRGB"->lightModeStatus.softRGB
        "bright"->lightModeStatus.bright
        "leisureRGB"->lightModeStatus.leisureRGB
        "normal"->lightModeStatus.normal
        "nightLight"->lightModeStatus.nightLight
        "computer"->lightModeStatus.computer
        "read"->lightModeStatus.read
        "partyRGB"->lightModeStatus.partyRGB
        "colorfulRGB"->lightModeStatus.colorfulRGB
        else ->lightModeStatus.normal
    }
}
