package com.galrenex.common.manager.network.quality.core

/** Minimal contract for a network metrics snapshot. */
interface NetworkMetricsSnapshot {
    /**
     * Only the timestamp is required of every snapshot.
     */
    val timestamp: Long
}
