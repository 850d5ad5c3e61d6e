package com.galrenex.common.protocol.uiids

import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Litres to US gallons factor: 10 L × 0.26417 ≈ 2.64 gal.
 */
const val L_TO_GAL_RATE: Float = 0.26417F

fun convertLToGallons(l: Number): Int {
    return roundTo(l.toFloat() * L_TO_GAL_RATE, 2).roundToInt()
}

fun convertGallonsToL(gallons: Number): Int {
    return roundTo(gallons.toFloat() / L_TO_GAL_RATE, 2).roundToInt()
}

fun Float.roundTo(decimalPlaces: Int): Float {
    val factor = 10.0.pow(decimalPlaces).toFloat()
    // For 3.14159 with 2 places: 314.159 rounds to 314, then 314 / 100 = 3.14.
    return (this * factor).roundToInt() / factor
}
