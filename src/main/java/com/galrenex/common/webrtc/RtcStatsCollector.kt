/*
 * Forwards each value of the manager's stats flow to its delegate and suspends while collecting.
 */
package com.galrenex.common.webrtc

import kotlinx.coroutines.flow.collectLatest

internal class RtcStatsCollector(private val manager: WebRtcClientManager) {

    suspend fun collect() {
        manager.statsFlow.collectLatest { stats ->
            manager.mDelegate.onStateChanged(stats)
        }
    }
}
