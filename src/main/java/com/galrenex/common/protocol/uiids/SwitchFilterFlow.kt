/*
 * Narrows an untyped property flow to its list values, which later stages cast without a type
 * check.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwitchFilterFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(SwitchFilterCollector(collector))
    }
}
