/*
 * Maps each emitted end-time and reason pair to an AutoDelay and forwards it to the downstream
 * collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp

import kotlinx.coroutines.flow.FlowCollector

internal class AutoDelayMappingCollector<T>(
    private val downstream: FlowCollector<UIID7047Protocol.AutoDelay>
) : FlowCollector<T> {
    override suspend fun emit(tuple: T) {
        val (endTimeParam, reasonParam) = tuple as Pair<*, *>
        // An end time that is null or not a numeric string becomes 0 before conversion, and a
        // reason that is not a string becomes empty.
        val endTime = ((endTimeParam as? String)?.toLongOrNull() ?: 0L).toStandardTimestamp()
        val reason = reasonParam as? String ?: ""

        downstream.emit(UIID7047Protocol.AutoDelay(endTime, reason))
    }
}
