/*
 * Maps a reading and optional threshold to display text and a comfort state, falling back to
 * default bounds when either bound is missing.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger

class CardShowInfoItemMapper4(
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
        val max = threshold?.max ?: defaultMax
        val min = threshold?.min ?: defaultMin
        Logger.d(
            "UIID266Protocol",
            "getItemCardInfo: key=$key | threshold=$threshold | value=$value"
        )
        val state = when {
            current == null -> "unknown"
            // With reverse, a value exactly at max or min counts as normal.
            if (reverse) current > max else current >= max -> highComfortState
            // With reverse, max 69 and min 45, a reading of 70 is high, 69 and 45 are normal, and
            // 44 is low. Without reverse, 69 is already high and 45 is low.
            if (reverse) current < min else current <= min -> lowComfortState
            else -> normalComfortState
        }
        // The value must be a Number or null, and null is shown as "--".
        return ((value as Number?)?.toString() ?: "--") to state
    }
}
