/*
 * Maps each untyped upstream value to a PressureUnit, parsing it to an Int within the protocol's
 * scope, then forwards the unit downstream.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.PressureUnit

import kotlinx.coroutines.flow.FlowCollector

/** 压力单位收集器 */
class PressureUnitCollector(
    private val collector: FlowCollector<PressureUnit>,
    private val protocol: UIID7057Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val intValue = with(protocol) { value.toIntOrNull() }
        // Only 1 selects MmHg; every other result, null included, falls back to HPa, so downstream
        // never receives null.
        val unit = when (intValue) {
            1 -> PressureUnit.MmHg
            else -> PressureUnit.HPa
        }
        collector.emit(unit)
    }
}
