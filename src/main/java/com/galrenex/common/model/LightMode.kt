/*
 * Nine light modes whose names match the strings getLightTypeDefaultConfig accepts.
 */
package com.galrenex.common.model

enum class LightMode {
    normal, bright, computer, read, nightLight,
    partyRGB, softRGB, colorfulRGB, leisureRGB;
}
