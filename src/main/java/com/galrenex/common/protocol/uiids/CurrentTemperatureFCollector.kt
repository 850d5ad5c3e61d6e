/*
 * Forwards String values downstream as they are and replaces every non-String value, including
 * numbers, with null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class CurrentTemperatureFCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit(value as? String)
    }
}
