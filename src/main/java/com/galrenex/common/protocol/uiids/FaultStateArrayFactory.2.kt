package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow

/**
 * Produces one null slot per flow, so the array length always matches the number of flows.
 */
private class FaultStateArrayFactory(
    private val flows: Array<Flow<*>>
) : () -> Array<Any?> {

    override fun invoke(): Array<Any?> {
        return arrayOfNulls<Any?>(flows.size)
    }
}
