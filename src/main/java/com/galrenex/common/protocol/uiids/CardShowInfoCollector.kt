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
        
        // Logs every pair, even those that map to null.
        Log.i(
            UIID30006Protocol.TAG,
            "combineFlows(): ${UIID30006Protocol.STATE_VALUE}: $stateValue, ${UIID30006Protocol.TRIG_TIME}: $trigTime"
        )
        
        // Both values must have the right type, else null is emitted rather than skipped, so
        // downstream can clear the card.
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
