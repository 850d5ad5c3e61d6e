/*
 * Extends the aggregator with a suspending sampleOne producer and an overridable sampling interval
 * that defaults to ten minutes.
 */
package com.galrenex.common.manager.network.quality.core

abstract class NetworkSamplingMetricsAggregator<T : NetworkMetricsSnapshot, U : NetworkMetricsSummary>
    : NetworkMetricsAggregator<T, U>() {

    open val sampleIntervalMs: Long = 10 * 60 * 1000L

    abstract suspend fun sampleOne(): T
}
