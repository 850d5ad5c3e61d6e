/*
 * Holds one ICMP probe summary for a host: resolved IP, packet and success counts, loss rate and
 * nullable round-trip statistics, plus the shared dropped and sample counts.
 */
package com.galrenex.common.manager.network.quality.icmp

import com.galrenex.common.manager.network.quality.core.NetworkMetricsSummary

data class IcmpMetricsSummary(
    override val droppedCount: Long,
    override val sampleCount: Int,

    val host: String,
    val ip: String?,
    val packetCount: Int,
    val successCount: Int,
    val packetLossRate: Float,
    val minRttMs: Long?,
    val avgRttMs: Long?,
    val maxRttMs: Long?,
    val rttStdDevMs: Double?,
) : NetworkMetricsSummary
