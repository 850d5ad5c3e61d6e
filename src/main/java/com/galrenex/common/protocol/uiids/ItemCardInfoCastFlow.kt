/*
 * Re-emits every value of an untyped source flow as T?, giving callers a typed flow without
 * filtering.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 类型转换包装器
 * 将每个值按 T 转换后发出；转换未经检查，非 T 类型的值也会原样通过
 */
@Suppress("UNCHECKED_CAST")
private class ItemCardInfoCastFlow<T>(private val source: Flow<Any?>) : Flow<T?> {
    override suspend fun collect(collector: FlowCollector<T?>) {
        // Values are forwarded one by one, in source order.
        source.collect { value ->
            collector.emit(value as? T)
        }
    }
}
