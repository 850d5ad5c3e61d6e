/*
 * Forwards each upstream value downstream cast to Number, emitting null for non-numeric values.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoItemCollector3<T>(
    private val downstream: FlowCollector<Number?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        downstream.emit(value as? Number)
    }
}
