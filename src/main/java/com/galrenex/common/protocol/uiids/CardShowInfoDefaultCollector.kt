/*
 * Forwards each upstream value downstream as a String, turning non-String values into null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CardShowInfoDefaultCollector<T>(
    private val downstream: FlowCollector<String?>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        downstream.emit(value as? String)
    }
}
