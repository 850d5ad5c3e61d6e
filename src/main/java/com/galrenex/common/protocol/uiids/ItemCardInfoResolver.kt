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

        var max = threshold?.max ?: defaultMax
        var min = threshold?.min ?: defaultMin

        // With reverse set, the bounds swap, so the high state applies at or above the configured
        // min.
        if (reverse) {
            val temp = min
            min = max
            max = temp
        }

        Logger.d("UIID266Protocol", "getItemCardInfo: key=$key | threshold=$threshold | value=$value")

        // Null or non-numeric values are unknown. A value equal to max counts as high, and one
        // equal to min counts as low.
        if (valueF == null) {
            comfortState = "unknown"
        } else if (valueF >= max) {
            comfortState = highComfortState
        } else if (valueF <= min) {
            comfortState = lowComfortState
        } else {
            comfortState = normalComfortState
        }

        // The converter receives the raw value, not the parsed float.
        val finalValue = converter(value)
        return Pair(finalValue, comfortState)
    }
}
