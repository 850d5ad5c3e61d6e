/*
 * Passes each upstream value downstream as a Number, turning non-numeric values into null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoItemCollector<T>(
    private val downstream: FlowCollector<Number?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        downstream.emit(value as? Number)
    }
}
