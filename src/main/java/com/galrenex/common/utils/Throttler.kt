/*
 * Runs a block only if at least interval milliseconds of elapsedRealtime have passed since its
 * last run.
 */
package com.galrenex.common.utils

import android.os.SystemClock

/**
 * 节流器
 */
class Throttler(private val interval: Long) : IThrottler {
    @Volatile
    private var lastExecutionTime: Long = 0

    override operator fun invoke(block: () -> Unit) {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastExecutionTime >= interval) {
            lastExecutionTime = currentTime
            block()
        }
    }
}
