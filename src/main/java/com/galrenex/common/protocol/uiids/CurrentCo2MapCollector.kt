/*
 * Forwards each upstream value as the protocol's safeToInt result; null stays null without calling
 * it.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentCo2MapCollector(
    private val collector: FlowCollector<Int?>,
    private val protocol: UIID266Protocol
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(with(protocol) { (value)?.safeToInt() })
    }
}
