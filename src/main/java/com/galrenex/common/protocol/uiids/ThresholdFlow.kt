/*
 * Turns each source value into a Threshold parsed from string map entries, emitting null for that
 * value if parsing throws.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.log.Logger
import com.galrenex.common.utils.MapUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import kotlin.text.toFloatOrNull

private class ThresholdFlow(
    private val source: Flow<Any?>,
    private val key: String
) : Flow<UIID266Protocol.Threshold?> {
    override suspend fun collect(collector: FlowCollector<UIID266Protocol.Threshold?>) {
        source.collect { value ->
            collector.emit(parseThreshold(value))
        }
    }

    private fun parseThreshold(value: Any?): UIID266Protocol.Threshold? {
        return try {
            // A null map still yields a Threshold whose four fields are all null, not a null
            // result.
            val map = MapUtils.safeCastToMapStringAny(value)
            // Each entry must be a numeric String: "30.5" gives 30.5f, while an Int 30 or a
            // missing key gives null.
            UIID266Protocol.Threshold(
                (map?.get("max") as? String)?.toFloatOrNull(),
                (map?.get("min") as? String)?.toFloatOrNull(),
                (map?.get("maxF") as? String)?.toFloatOrNull(),
                (map?.get("minF") as? String)?.toFloatOrNull()
            )
        } catch (e: Exception) {
            Logger.e("UIID266Protocol", "getThreshold $key Fail: $e")
            // Caught per value, so later values still get parsed.
            null
        }
    }
}
