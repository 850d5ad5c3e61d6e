/*
 * Adapts a raw flow into nullable CurrentRecord values, one per incoming element, and forwards
 * each one to the wrapped collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.CurrentRecord

import kotlinx.coroutines.flow.FlowCollector

class CurrentRecordMapCollector(
    private val collector: FlowCollector<CurrentRecord?>,
    private val protocol: UIID7048Protocol
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Round-trip the raw map through JSON to build the record
        val record = (value as? Map<*, *>)?.let { map ->
            BaseProtocol.gson.fromJson(BaseProtocol.gson.toJson(map), CurrentRecord::class.java)
        }
        // Values that are not maps produce null instead of throwing, so downstream code must
        // handle null records.
        collector.emit(record)
    }
}
