/*
 * Maps each raw property to a ManualRainDelay whose time is the parsed number passed through
 * toStandardTimestamp.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.FlowCollector

class ManualRainDelayCollector(
    private val collector: FlowCollector<UIID7047Protocol.ManualRainDelay?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A string that is not a number counts as 0
        collector.emit((value as? String)?.let {
            UIID7047Protocol.ManualRainDelay(
                (it.toLongOrNull() ?: 0L).toStandardTimestamp()
            )
        })
    }
}
