/*
 * Converts each collected value into a nullable timestamp and forwards it downstream.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.FlowCollector

class IrrigationInfoTimestampCollector<T>(
    private val downstream: FlowCollector<Long?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Null passes through; non-numeric text makes toLong throw.
        value
            ?.toString()
            ?.let { it.toLong().toStandardTimestamp() }
            .let { downstream.emit(it) }
    }
}
