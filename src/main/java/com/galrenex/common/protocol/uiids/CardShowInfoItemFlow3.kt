/*
 * Exposes an untyped flow as Number values through CardShowInfoItemCollector3, emitting null for
 * each non-numeric item.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoItemFlow3(
    private val source: Flow<Any?>,
) : Flow<Number?> {
    override suspend fun collect(collector: FlowCollector<Number?>) {
        source.collect(CardShowInfoItemCollector3(collector))
    }
}
