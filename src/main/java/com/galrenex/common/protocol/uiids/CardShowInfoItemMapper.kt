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
        // A missing threshold or bound falls back to the defaults, here 53 and 35.
        var max = threshold?.max ?: defaultMax
        var min = threshold?.min ?: defaultMin
        // With reverse, max and min swap: threshold max 53, min 35 gives max 35, min 53, so 40 is
        // high and 60 is also high.
        if (reverse) {
            val t = max
            max = min
            min = t
        }
        Logger.d(
            "UIID266Protocol",
            "getItemCardInfo: key=$key | threshold=$threshold | value=$value"
        )
        val state = when {
            // Null or unparsable values report "unknown"; the displayed text then depends on the
            // cast below.
            current == null -> "unknown"
            current >= max -> highComfortState
            current <= min -> lowComfortState
            else -> normalComfortState
        }
        // A non-null value that is not a Number throws here; null shows "--".
        return ((value as Number?)?.toString() ?: "--") to state
    }
}
