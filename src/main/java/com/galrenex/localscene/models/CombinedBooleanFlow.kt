/*
 * A Flow that combines its boolean flows and emits whether all their latest values are true. It
 * does this through the coroutine library's internal combineInternal, using a per-flow slot array
 * and an all-true transform.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.galrenex.localscene.models

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class CombinedBooleanFlow(private val flowArray: Array<Flow<Boolean>>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // combineInternal 为协程库内部函数，需要上面的 Suppress 才能调用
        collector.combineInternal(flowArray, { CombineFlowArrayFactory(flowArray).invoke()  }) {
            CombineCollectorTransform().run { this@combineInternal.invoke(it) }
        }
    }

}
