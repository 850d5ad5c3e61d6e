package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect wraps the combined flow again, so every collector gets its own mapping of the value
 * pairs into card maps.
 */
class CardShowInfoFlow(
    private val flow: Flow<Pair<Any?, Any?>>,
    private val protocol: UIID7016Protocol,
    private val thingID: String
) : Flow<Map<String, Any?>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Any?>>) {
        return flow.collect(CardShowInfoCollector(collector, protocol, thingID))
    }
}
