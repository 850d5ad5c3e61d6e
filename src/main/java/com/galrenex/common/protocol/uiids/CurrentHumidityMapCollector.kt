/*
 * Forwards each upstream String unchanged; any other value, including a number, is emitted as
 * null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentHumidityMapCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(value as? String)
    }
}
