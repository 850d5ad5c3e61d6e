/*
 * Exposes an untyped source flow as a Number flow, so each non-numeric value reaches collectors as
 * null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoItemFlow(
    private val source: Flow<Any?>,
) : Flow<Number?> {
    override suspend fun collect(collector: FlowCollector<Number?>) {
        source.collect(CardShowInfoItemCollector(collector))
    }
}
