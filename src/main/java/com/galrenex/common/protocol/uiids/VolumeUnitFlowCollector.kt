/*
 * Receives unit strings and emits their index downstream: "g" gives 1, "imG" gives 2, and "l" or
 * any other string gives 0. Each value must be a String for the cast.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

/**
 * 容量单位摄取
 * @property thisUnsafeFlow FlowCollector<Int>
 * @constructor
 */
internal class VolumeUnitFlowCollector<T>(
    private val thisUnsafeFlow: FlowCollector<Int>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        thisUnsafeFlow.emit(
            when (value as String) {
                "l" -> 0
                "g" -> 1
                "imG" -> 2
                else -> 0
            }
        )
    }
}
