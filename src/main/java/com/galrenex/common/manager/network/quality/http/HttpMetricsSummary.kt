package com.galrenex.common.manager.network.quality.http

import com.galrenex.common.manager.network.quality.core.NetworkMetricsSummary

/**
 * One summary window of HttpMetricsAggregator: the per-endpoint summaries, largest total call time first.
 */
data class HttpMetricsSummary(
    val droppedSnapshotCount: Long,
    val endpointCount: Int,
    val endpoints: List<HttpEndpointMetricsSummary>,
) : NetworkMetricsSummary {
    /**
     * Counts endpoints, not snapshots; a window with 40 calls spread over 3 endpoints reports 3.
     */
    override val sampleCount: Int
        get() = endpointCount
    override val droppedCount: Long
        get() = droppedSnapshotCount
}
