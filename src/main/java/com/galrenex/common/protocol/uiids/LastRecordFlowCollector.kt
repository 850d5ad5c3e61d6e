/*
 * Converts untyped emissions into LastRecord values by serializing each map to JSON with the
 * shared Gson instance and parsing it back. Any non-map value, including null, is passed on as
 * null.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.LastRecord
import kotlinx.coroutines.flow.FlowCollector

class LastRecordFlowCollector(
    private val collector: FlowCollector<LastRecord?>,
    private val protocol: UIID7048Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        Log.d("UIID7048Protocol", "getLastRecordFlow: $value")
        // Converts the raw map into a LastRecord through a JSON round trip
        val data = (value as? Map<*, *>)?.let {
            BaseProtocol.gson.fromJson(BaseProtocol.gson.toJson(it), LastRecord::class.java)
        }
        // Emits even when conversion gives null, so downstream sees one value for each upstream
        // value.
        collector.emit(data)
    }
}
