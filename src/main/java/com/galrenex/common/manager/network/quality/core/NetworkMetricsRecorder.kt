package com.galrenex.common.manager.network.quality.core

/** Records one network metrics snapshot. */
interface NetworkMetricsRecorder {
    /**
     * Accepts any snapshot type, not only one aggregator's type.
     */
    fun record(snapshot: NetworkMetricsSnapshot)
}
