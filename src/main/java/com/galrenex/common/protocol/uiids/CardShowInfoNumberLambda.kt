package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger

internal class CardShowInfoNumberLambda(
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
        // A null value or one that does not parse as a float yields "unknown".
        val floatValue = value?.toString()?.toFloatOrNull()

        val max = threshold?.max ?: defaultMax
        val min = threshold?.min ?: defaultMin

        Logger.d("UIID266Protocol", "getItemCardInfo: key=$key | threshold=$threshold | value=$value")

        // Inclusive limits with high checked first: with max 1000 and min 400, 1000 is high and
        // 400 is low. When reversed, a value exactly at a limit counts as normal.
        val state = when {
            floatValue == null -> "unknown"
            if (reverse) floatValue > max else floatValue >= max -> highComfortState
            if (reverse) floatValue < min else floatValue <= min -> lowComfortState
            else -> normalComfortState
        }

        // Null or a value that does not parse as a number shows as "--".
        val displayValue = if (floatValue == null) "--" else value.toString()

        return displayValue to state
    }
}
