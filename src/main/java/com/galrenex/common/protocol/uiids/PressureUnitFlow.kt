/*
 * Wraps an untyped source flow as a non-null PressureUnit flow; each collect call builds a
 * PressureUnitCollector that shares the same protocol, which supplies the integer parsing.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.PressureUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 压力单位流 */
class PressureUnitFlow(
    private val sourceFlow: Flow<Any?>,
    private val protocol: UIID7057Protocol
) : Flow<PressureUnit> {
    override suspend fun collect(collector: FlowCollector<PressureUnit>) {
        sourceFlow.collect(PressureUnitCollector(collector, protocol))
    }
}
