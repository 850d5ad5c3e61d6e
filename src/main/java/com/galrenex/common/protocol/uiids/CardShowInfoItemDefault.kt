package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger

internal class CardShowInfoItemDefault(
    private val protocol: UIID266Protocol,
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
        // A value whose string form does not parse as a float, including null, gets the "unknown"
        // state.
        val floatValue = value?.toString()?.toFloatOrNull()

        val max = threshold?.max ?: defaultMax
        val min = threshold?.min ?: defaultMin

        Logger.d("UIID266Protocol", "getItemCardInfo: key=$key | threshold=$threshold | value=$value")

        // The high check runs first, so if the limits overlap a value meeting both counts as high.
        // Limits are inclusive: value 30 with max 30 is high, unless reversed, where it is normal.
        val state = when {
            floatValue == null -> "unknown"
            if (reverse) floatValue > max else floatValue >= max -> highComfortState
            if (reverse) floatValue < min else floatValue <= min -> lowComfortState
            else -> normalComfortState
        }

        // Casts the raw value to String?, so a non-string value fails here after the state is
        // computed.
        val displayValue = protocol.adjustedValue(value as String?)

        return displayValue to state
    }
}
