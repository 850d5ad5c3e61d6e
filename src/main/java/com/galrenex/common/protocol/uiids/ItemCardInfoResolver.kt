package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger

private class ItemCardInfoResolver(
    private val defaultMax: Float,
    private val defaultMin: Float,
    private val reverse: Boolean,
    private val key: String,
    private val highComfortState: String,
    private val lowComfortState: String,
    private val normalComfortState: String,
    private val converter: (Any?) -> Any?
) {
    suspend operator fun invoke(value: Any?, threshold: UIID266Protocol.Threshold?): Pair<Any?, String> {
        var comfortState = "unknown"
        val valueF = value?.toString()?.toFloatOrNull()

        val max = threshold?.max ?: defaultMax
        val min = threshold?.min ?: defaultMin

        Logger.d("UIID266Protocol", "getItemCardInfo: key=$key | threshold=$threshold | value=$value")

        // Null or non-numeric values are unknown. A value equal to max counts as high, and one
        // equal to min counts as low; with reverse set, both count as normal.
        if (valueF == null) {
            comfortState = "unknown"
        } else if (if (reverse) valueF > max else valueF >= max) {
            comfortState = highComfortState
        } else if (if (reverse) valueF < min else valueF <= min) {
            comfortState = lowComfortState
        } else {
            comfortState = normalComfortState
        }

        // The converter receives the raw value, not the parsed float.
        val finalValue = converter(value)
        return Pair(finalValue, comfortState)
    }
}
