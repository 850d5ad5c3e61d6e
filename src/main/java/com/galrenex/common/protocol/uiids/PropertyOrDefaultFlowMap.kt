/*
 * Wraps an upstream flow so that each collection hands the downstream collector and the default
 * value to a PropertyOrDefaultCollector, which receives every upstream value. Collecting twice
 * collects the upstream twice.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 统一处理属性及默认值
 *
 * @property thisUnsafeTransform Flow<Any?>
 * @property defaultValue Any
 * @constructor
 */
internal class PropertyOrDefaultFlowMap(
    private val thisUnsafeTransform: Flow<Any?>,
    private val defaultValue: Any
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        thisUnsafeTransform.collect(
            PropertyOrDefaultCollector(
                collector,
                defaultValue
            )
        )
    }
}
