/*
 * Supplies a null-filled array sized to the flows, with one slot per flow.
 */
package com.galrenex.localscene.models

import kotlinx.coroutines.flow.Flow

internal class CombineFlowArrayFactory(
    private val flowArray: Array<Flow<Boolean>>
){
    fun invoke(): Array<Boolean?> = arrayOfNulls(flowArray.size)
}
