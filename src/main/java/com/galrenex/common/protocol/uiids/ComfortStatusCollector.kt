/*
 * Converts each untyped upstream value to a ComfortStatus and forwards it to the wrapped
 * downstream collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.ComfortStatus

import kotlinx.coroutines.flow.FlowCollector

/** 舒适度状态收集器 */
class ComfortStatusCollector(
    private val collector: FlowCollector<ComfortStatus?>
) : FlowCollector<Any?> {
   override suspend fun emit(value: Any?) {
       // Non-numbers and null give null, and a Number such as 2.7 truncates to 2.
       val intValue = when (value) {
           is Number -> value.toInt()
           else -> null
       }
       val status = ComfortStatus.fromValue(intValue)
       collector.emit(status)
   }
}
