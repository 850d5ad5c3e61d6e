package com.galrenex.common.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * Rounds half up to the given number of decimals, e.g. 0.30000001f gives 0.3f
 */
fun Float.roundToPrecision(decimals: Int = 1): Float =
    BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toFloat()

/**
 * The value as a Float; NaN and infinite values give 0
 */
fun Number.toFloatSafe(): Float {
    val value = toFloat()
    // Callers always get a finite number; 0 stands in for NaN and both infinities.
    return if (value.isNaN() || value.isInfinite()) 0f else value
}

/**
 * Milliseconds as "mm:ss", e.g. 125000 gives "02:05"
 */
fun Number.toMmSs(): String {
    // The sub-second remainder is dropped, negative input shows "00:00", and minutes do not roll
    // into hours, e.g. 3723000 gives "62:03".
    val totalSeconds = (this.toLong() / 1000).coerceAtLeast(0)
    // Locale.US keeps ASCII digits whatever the device locale.
    return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
}

/**
 * A number in plain decimal notation, never with an exponent, e.g. 1.7E12 gives "1700000000000"
 */
fun toPlainString(value: Number): String = BigDecimal(value.toString()).stripTrailingZeros().toPlainString()
