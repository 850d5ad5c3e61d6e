package com.galrenex.common.manager.network.quality.core

/** Minimal contract for a network metrics summary. */
interface NetworkMetricsSummary {
    val sampleCount: Int
    /**
     * Long because drops accumulate between drains without bound.
     */
    val droppedCount: Long
}
