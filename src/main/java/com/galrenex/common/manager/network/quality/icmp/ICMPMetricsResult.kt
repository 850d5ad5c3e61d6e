/*
 * Holds the outcome of one ping probe, keyed by its sequence number.
 */
package com.galrenex.common.manager.network.quality.icmp

data class ICMPMetricsResult(
    val sequence: Int,
    val success: Boolean,
    val rttMs: Double?,
    val ttl: Int?,
    val error: String?
)
