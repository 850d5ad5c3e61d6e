/*
 * Turns each raw property value into a LastRecord by serializing a map to JSON with the shared
 * Gson and parsing it back.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.protocol.functions.LastRecord
import kotlinx.coroutines.flow.FlowCollector

class LastRecordCollector(
    private val collector: FlowCollector<LastRecord?>,
    private val protocol: UIID7047Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        Log.d("UIID7047Protocol", "getLastRecordFlow: $value")
        // Any value that is not a map gives null, which is emitted downstream as a missing record.
        val lastRecordJson =
            (value as? Map<*, *>)?.let { BaseProtocol.gson.toJson(it) }
        collector.emit(
            lastRecordJson?.let {
                BaseProtocol.gson.fromJson(
                    it,
                    LastRecord::class.java
                )
            }
        )
    }
}
