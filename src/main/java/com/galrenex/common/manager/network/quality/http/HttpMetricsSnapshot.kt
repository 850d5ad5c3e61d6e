package com.galrenex.common.manager.network.quality.http

import com.galrenex.common.manager.network.quality.core.NetworkMetricsSnapshot

/**
 * One finished HTTP call as seen by HttpMetricsEventListener; durations in ms, null when the phase never ran.
 */
data class HttpMetricsSnapshot(
    override val timestamp: Long = System.currentTimeMillis(),
    val path: String?,
    val durationTotalMs: Long?,
    val durationDnsMs: Long?,
    val durationConnMs: Long?,
    val durationReqHeadersMs: Long?,
    val durationReqBodyMs: Long?,
    val durationTtfbMs: Long?,
    val durationResHeadersMs: Long?,
    val durationResBodyMs: Long?,
    val callFailure: HttpFailure?,
    val connectFailure: HttpFailure?,
    val requestFailure: HttpFailure?,
    val responseFailure: HttpFailure?,
    val hasSatisfactionFailure: Boolean,
    val connectionReused: Boolean,
    val connectAttempts: Int,
    val redirectCount: Int,
) : NetworkMetricsSnapshot
