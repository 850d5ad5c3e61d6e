/*
 * Exposes an untyped source flow as a String flow, delivering each non-String value to collectors
 * as null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoDefaultFlow(
    private val source: Flow<Any?>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(CardShowInfoDefaultCollector(collector))
    }
}
