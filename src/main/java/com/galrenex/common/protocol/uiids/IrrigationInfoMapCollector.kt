/*
 * Null stays null. Any other value is turned to text, parsed with toLong and converted by
 * toStandardTimestamp, and a non-numeric value makes toLong throw.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.FlowCollector

class IrrigationInfoMapCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        collector.emit(value?.toString()?.toLong()?.toStandardTimestamp())
    }

}
