/*
 * Wraps a downstream collector so that each raw pair value becomes an AutoDelay built from a
 * parsed timestamp and a time string.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp

import kotlinx.coroutines.flow.FlowCollector

// 自动延迟 map
public class AutoDelayMapCollector(
    private val collector: FlowCollector<UIID7048Protocol.AutoDelay>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A value that is not a Pair throws ClassCastException, and a missing or non-numeric first
        // element becomes 0L.
        val (rawAuto, rawTime) = value as Pair<Any?, Any?>
        val autoTimestamp = (rawAuto as? String)?.toLongOrNull() ?: 0L
        val timeUtc = rawTime as? String ?: ""

        collector.emit(
            UIID7048Protocol.AutoDelay(
                autoTimestamp.toStandardTimestamp(),
                timeUtc
            )
        )
    }
}
