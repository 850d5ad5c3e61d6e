package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger

class CardShowInfoItemMapper(
    private val defaultMax: Float,
    private val defaultMin: Float,
    private val reverse: Boolean,
    private val key: String,
    private val highComfortState: String,
    private val lowComfortState: String,
    private val normalComfortState: String
) : suspend (Any?, UIID266Protocol.Threshold?) -> Pair<String, String> {
    override suspend fun invoke(
        value: Any?,
        threshold: UIID266Protocol.Threshold?
    ): Pair<String, String> {
        val current = value?.toString()?.toFloatOrNull()
        // A missing threshold or bound falls back to the defaults, here 69 and 45 for pm10.
        val max = threshold?.max ?: defaultMax
        val min = threshold?.min ?: defaultMin
        Logger.d(
            "UIID266Protocol",
            "getItemCardInfo: key=$key | threshold=$threshold | value=$value"
        )
        val state = when {
            // Null or unparsable values report "unknown"; the displayed text then depends on the
            // cast below.
            current == null -> "unknown"
            // With reverse, a value exactly at max or min counts as normal.
            if (reverse) current > max else current >= max -> highComfortState
            if (reverse) current < min else current <= min -> lowComfortState
            else -> normalComfortState
        }
        // A non-null value that is not a Number throws here; null shows "--".
        return ((value as Number?)?.toString() ?: "--") to state
    }
}
