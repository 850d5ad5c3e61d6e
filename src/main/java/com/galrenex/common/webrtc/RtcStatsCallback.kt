/*
 * Turns one WebRTC stats report into an RtcStats value and resumes a suspended caller with it. The
 * report's entries are scanned once: video inbound-rtp entries supply bytes, frames and lost
 * packets, and the selected candidate pair supplies round-trip time.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.models.WebRtcModel
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import kotlin.coroutines.resume

private class RtcStatsCallback(
    private val continuation: CancellableContinuation<WebRtcModel.RtcStats>
) : RTCStatsCollectorCallback {

    override fun onStatsDelivered(report: RTCStatsReport?) {
        // These zero defaults stay in place when the report is null or a member is missing or
        // cannot be parsed.
        var bytesReceived = 0L
        var fps = 0L
        var packetLoss = 0L
        var rtt = 0.0

        report?.statsMap?.values?.forEach { stats ->
            when (stats.type) {
                "inbound-rtp" -> {
                    val kind = stats.members["kind"]
                    if (kind == "video") {
                        // Values are parsed from their string form, so a member such as 1200.0
                        // fails toLongOrNull and becomes 0; with several video streams, the last
                        // one visited wins.
                        stats.members["bytesReceived"]?.let { bytesReceived = it.toString().toLongOrNull() ?: 0 }
                        stats.members["framesReceived"]?.let { fps = it.toString().toLongOrNull() ?: 0 }
                        stats.members["packetsLost"]?.let { packetLoss = it.toString().toLongOrNull() ?: 0 }
                    }
                }
                "candidate-pair" -> {
                    val selected = stats.members["selected"]
                    // The value is compared with true, so a missing or non-Boolean member skips
                    // the pair.
                    if (selected == true) {
                        stats.members["currentRoundTripTime"]?.let { rtt = it.toString().toDoubleOrNull() ?: 0.0 }
                    }
                }
            }
        }
        // This resumes even when nothing matched, so the caller receives all-zero stats rather
        // than an error.
        continuation.resume(
            WebRtcModel.RtcStats(
                bytesReceived = bytesReceived,
                framesReceived = fps,
                packetsLost = packetLoss,
                roundTripTime = rtt
            )
        )
    }

}
