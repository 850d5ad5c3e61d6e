/*
 * Screen backlight setting carried as a single Boolean, openLED.
 */
package com.galrenex.common.db.entity

data class ScreenBackLightInfo(
        val openLED: Boolean,
)
