package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

/**
 * Substitutes defaultValue for null so downstream collectors never see null.
 */
class PropertyOrDefaultCollector(
    private val collector: FlowCollector<Any>,
    private val defaultValue: Any
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(value ?: defaultValue)
    }

}
