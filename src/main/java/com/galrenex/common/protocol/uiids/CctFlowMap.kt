/*
 * Wraps an untyped flow as Int? values; each collect hands the downstream collector to
 * CctFlowMapCollector, which records latestColorTemp.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CctFlowMap(private val flow: Flow<Any?>, private val protocol: UIID7009Protocol) :
    Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(CctFlowMapCollector(collector, protocol))
    }
}
