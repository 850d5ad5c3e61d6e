package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

internal class CctFlowMapCollector<T>(
    private val collector: FlowCollector<Int?>,
    private val protocol: UIID7009Protocol
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Int value throws ClassCastException here; null passes through without touching the
        // protocol.
        val percent = value as Int?
        // Remember the last reported colour temperature before passing it on
        percent?.let { protocol.latestColorTemp = it }
        collector.emit(percent)
    }
}
