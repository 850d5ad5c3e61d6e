/*
 * Extension that lazily maps a raw flow to nullable CurrentRecord values, wrapping each downstream
 * collector in a new CurrentRecordMapCollector that carries the given protocol.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.CurrentRecord

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun Flow<Any?>.currentRecordMapFlow(protocol: UIID7048Protocol): Flow<CurrentRecord?> {
    return object : Flow<CurrentRecord?> {
        override suspend fun collect(collector: FlowCollector<CurrentRecord?>) {
            this@currentRecordMapFlow.collect(CurrentRecordMapCollector(collector, protocol))
        }
    }
}
