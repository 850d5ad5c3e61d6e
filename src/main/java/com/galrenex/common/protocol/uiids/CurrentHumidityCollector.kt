/*
 * Forwards each upstream value as its string form; null stays null instead of becoming the text
 * "null".
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

/** 当前湿度收集器 */
class CurrentHumidityCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Any?> {
   override suspend fun emit(value: Any?) {
       val stringValue = value?.toString()
       collector.emit(stringValue)
   }
}
