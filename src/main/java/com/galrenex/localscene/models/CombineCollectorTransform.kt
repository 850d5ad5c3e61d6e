/*
 * Emits true only when every combined value is true; an empty array yields true.
 */
package com.galrenex.localscene.models

import kotlinx.coroutines.flow.FlowCollector

internal class CombineCollectorTransform{
    suspend operator fun FlowCollector<Boolean>.invoke(array: Array<Boolean>
    ){
        val allTrue = array.all { it }
        emit(allTrue)
    }
}
