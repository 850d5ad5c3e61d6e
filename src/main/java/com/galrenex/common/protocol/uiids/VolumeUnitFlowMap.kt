package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 容量单位映射："g" 为 1，"imG" 为 2，其它（含 "l"）为 0。
 *
 * @property thisUnsafeTransform Flow<Any?>
 * @constructor
 */
internal class VolumeUnitFlowMap(private val thisUnsafeTransform: Flow<Any?>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Every collection wraps the downstream anew, so upstream strings arrive as unit codes 0,
        // 1 or 2.
        thisUnsafeTransform.collect(VolumeUnitFlowCollector<Any?>(collector))
    }

}
