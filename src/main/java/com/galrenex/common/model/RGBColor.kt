/*
 * Holds a color as integer channels and converts it to and from Android's Color, whose channels
 * are floats from 0 to 1, or to an r/g/b map.
 */
package com.galrenex.common.model

import android.graphics.Color

data class RGBColor(val r: Int, val g: Int, val b: Int) {
    companion object {
        val RED = RGBColor(255, 0, 0)
        val GREEN = RGBColor(0, 255, 0)
        val BLUE = RGBColor(0, 0, 255)

        /**
         * Scales each float channel by 255 and truncates, so 0.5 becomes 127.
         */
        fun fromColor(color: Color): RGBColor {
            return RGBColor(
                (255 * color.red()).toInt(),
                (255 * color.green()).toInt(),
                (255 * color.blue()).toInt()
            )
        }
    }

    fun toColor(): Color {
        return Color.valueOf(r / 255.0f, g / 255.0f, b / 255.0f)
    }

    fun toMap(): Map<String, Int> {
        return mapOf("r" to r, "g" to g, "b" to b)
    }
}
