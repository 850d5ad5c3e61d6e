/*
 * One ping run: target host, address from ping's header when found, and per-sequence results,
 * timestamped at creation.
 */
package com.galrenex.common.manager.network.quality.icmp

import com.galrenex.common.manager.network.quality.core.NetworkMetricsSnapshot

data class IcmpMetricsSnapshot(
    override val timestamp: Long = System.currentTimeMillis(),
    val host: String,
    val ip: String?,
    val results: List<ICMPMetricsResult>
) : NetworkMetricsSnapshot
