/*
 * Supplies a null-filled array with one slot per given flow.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow

internal class FaultStateArrayFactory(
    private val flows: Array<Flow<*>>
) : () -> Array<Any?> {
    override fun invoke() = Array<Any?>(flows.size) { null }
}
