/*
 * Turns each map value from the source into a CurrentRecord and emits it downstream; any value
 * that is not a map is emitted as null.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.CurrentRecord

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentRecordMappingCollector<T>(
    private val downstream: FlowCollector<CurrentRecord?>,
    private val protocol: UIID7047Protocol
) : FlowCollector<T> {
    override suspend fun emit(rawParam: T) {
        // The map is serialized to JSON and parsed back with the shared Gson instance, so its
        // entries fill CurrentRecord fields by name.
        val record = (rawParam as? Map<*, *>)?.let {
            BaseProtocol.gson.fromJson(
                BaseProtocol.gson.toJson(it),
                CurrentRecord::class.java
            )
        }
        downstream.emit(record)
    }
}
