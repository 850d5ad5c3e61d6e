/*
 * Turns each (state, trigger time) pair from a combined property flow into the map a device info
 * card shows, and passes it to a downstream collector. Both collectors log the raw pair, use their
 * protocol object for formatting and exception checks, and emit one value for each pair they
 * receive.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps (stateValue, trigTime) pairs to card show info maps and emits them downstream
 */
class CardShowInfoCollector(
    private val downstream: FlowCollector<Map<String, Any?>?>,
    private val parentProtocol: UIID30006Protocol
) : FlowCollector<Pair<Any?, Any?>> {
    
    override suspend fun emit(value: Pair<Any?, Any?>) {
        val stateValue = value.first
        val trigTime = value.second
        
        Log.i(
            UIID30006Protocol.TAG,
            "combineFlows(): ${UIID30006Protocol.STATE_VALUE}: $stateValue, ${UIID30006Protocol.TRIG_TIME}: $trigTime"
        )
        
        // Only a Boolean state with a String time builds a map. Any other pair, such as one with a
        // null side, emits null instead of being dropped. The trigTime text must hold epoch
        // milliseconds, or toLong throws.
        val cardShowInfo = if (stateValue is Boolean && trigTime is String) {
            mapOf(
                UIID30006Protocol.STATE_VALUE to stateValue,
                UIID30006Protocol.TRIG_TIME to trigTime,
                "type" to UIID30006Protocol.TRIG_TYPE,
                "timeFormat" to parentProtocol.getHourAndMinuteFormat(trigTime.toLong()),
                "isException" to parentProtocol.isException(stateValue)
            )
        } else {
            null
        }

        downstream.emit(cardShowInfo)
    }
}

class UIID7016CardShowInfoCollector(
    private val collector: FlowCollector<Map<String, Any?>>,
    private val protocol: UIID7016Protocol,
    private val thingID: String
) : FlowCollector<Pair<Any?, Any?>> {

    override suspend fun emit(value: Pair<Any?, Any?>) {
        val (statusValue, trigTime) = value
        Log.i(UIID7016Protocol.TAG, "combineFlows(): statusValue: $statusValue, trigTime: $trigTime")
        // When the pair has no time, the time of the last stored local message for this thing is
        // used.
        val trigTimeStr = trigTime?.toString() ?: protocol.getLocalMessage(thingID)
            .lastOrNull()
            ?.trigTime.toString()
        // The status is parsed through Double so decimal text works: "3.7" becomes 3, while null
        // or non-numeric text becomes 0.
        val human = statusValue?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        val emittedValue: Map<String, Any?> = mapOf(
            UIID7016Protocol.STATUS_KEY to human,
            UIID7016Protocol.TRIG_TIME to trigTimeStr,
            "type" to UIID7016Protocol.TRIG_TYPE,
            "isException" to protocol.isException(human)
        )
        collector.emit(emittedValue)
    }
}
