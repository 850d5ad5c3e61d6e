/*
 * Holds HTTP call statistics for one path: nullable counts of calls and of failures by stage,
 * average and maximum timings, a map of failure tallies and sample failure strings.
 */
package com.galrenex.common.manager.network.quality.http

data class HttpEndpointMetricsSummary(
    val path: String?,
    val callCount: Int?,
    val callFailedCount: Int?,
    val connectFailedCount: Int?,
    val requestFailedCount: Int?,
    val responseFailedCount: Int?,
    val satisfactionFailureCount: Int?,
    val dnsAvg: Double?,
    val dnsMax: Long?,
    val connectAvg: Double?,
    val connectMax: Long?,
    val ttfbAvg: Double?,
    val ttfbMax: Long?,
    val callDurationAvg: Double?,
    val callDurationMax: Long?,
    val failures: Map<String, Int>,
    val failureSamples: List<String>,
)
