/*
 * Turns one WebRTC stats report into an RtcStats value and resumes the waiting coroutine with it.
 * Video inbound-rtp entries supply the byte, frame and loss counts, and the selected
 * candidate-pair supplies the current round-trip time.
 */
package com.galrenex.common.webrtc

import com.galrenex.common.webrtc.models.WebRtcModel
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import kotlin.coroutines.resume

private class RtcStatsDeliveryCallback(
    private val continuation: CancellableContinuation<WebRtcModel.RtcStats>
) : RTCStatsCollectorCallback {

    override fun onStatsDelivered(report: RTCStatsReport?) {
        // Each value starts at zero and stays zero when the report is null, the entry is missing
        // or its text does not parse as a number.
        var bytesReceived = 0L
        var framesReceived = 0L
        var packetsLost = 0L
        var currentRoundTripTime = 0.0

        report?.statsMap?.values?.forEach { stats ->
            when (stats.type) {
                "inbound-rtp" -> {
                    // With several video inbound streams, the last one iterated overwrites the
                    // earlier ones, so the counts are not summed.
                    if (stats.members["kind"] == "video") {
                        stats.members["bytesReceived"]?.let { bytesReceived = it.toString().toLongOrNull() ?: 0L }
                        stats.members["framesReceived"]?.let { framesReceived = it.toString().toLongOrNull() ?: 0L }
                        stats.members["packetsLost"]?.let { packetsLost = it.toString().toLongOrNull() ?: 0L }
                    }
                }

                "candidate-pair" -> {
                    if (stats.members["selected"] == true) {
                        // 记录当前往返延迟
                        stats.members["currentRoundTripTime"]?.let {
                            currentRoundTripTime = it.toString().toDoubleOrNull() ?: 0.0
                        }
                    }
                }
            }
        }

        val r = WebRtcModel.RtcStats(
            bytesReceived,
            framesReceived,
            packetsLost,
            currentRoundTripTime
        )
        // 返回统计结果
        continuation.resume(r)
    }
}
