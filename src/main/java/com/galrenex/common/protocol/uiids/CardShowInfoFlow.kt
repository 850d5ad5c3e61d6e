/*
 * Cold flow wrappers that turn a pair flow into card info maps. Each call to collect starts a
 * fresh collection of the wrapped flow through a new matching collector, so no state is shared
 * between collections.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow implementation that processes UIID30006 sensor data
 */
class CardShowInfoFlow(
    private val upstream: Flow<Pair<Any?, Any?>>,
    private val parentProtocol: UIID30006Protocol
) : Flow<Map<String, Any?>?> {
    
    override suspend fun collect(collector: FlowCollector<Map<String, Any?>?>) {
        upstream.collect(
            CardShowInfoCollector(collector, parentProtocol)
        )
    }
}

class UIID7016CardShowInfoFlow(
    private val flow: Flow<Pair<Any?, Any?>>,
    private val protocol: UIID7016Protocol,
    private val thingID: String
) : Flow<Map<String, Any?>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Any?>>) {
        return flow.collect(UIID7016CardShowInfoCollector(collector, protocol, thingID))
    }
}
