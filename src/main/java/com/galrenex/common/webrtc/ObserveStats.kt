/*
 * Suspends while passing each statsFlow value to the delegate; collectLatest drops unfinished
 * handling when newer stats arrive.
 */
package com.galrenex.common.webrtc

import kotlinx.coroutines.flow.collectLatest

internal suspend fun WebRtcCompatibleClientManager.observeStats() {
        statsFlow.collectLatest { stats ->
            // 处理统计信息
            mDelegate.onStateChanged(
                stats
            )
        }
    }
