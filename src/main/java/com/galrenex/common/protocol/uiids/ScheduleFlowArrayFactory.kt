/*
 * Gives combineInternal a fresh null-filled array with one slot per source flow.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow

class ScheduleFlowArrayFactory(
    private val flowArray: Array<Flow<Any?>>,
) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> {
        return arrayOfNulls(flowArray.size)
    }
}
