/*
 * Converts each value from an untyped source into a ManualRainDelay and hands it to the wrapped
 * collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.FlowCollector

class ManualRainDelayMapCollector(
    private val collector: FlowCollector<UIID7048Protocol.ManualRainDelay?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value that is not a string is passed on as null, and a string that is not a number,
        // such as "abc", is read as 0L before toStandardTimestamp.
        collector.emit((value as? String)?.let { UIID7048Protocol.ManualRainDelay((it.toLongOrNull() ?: 0L).toStandardTimestamp()) })
    }
}
