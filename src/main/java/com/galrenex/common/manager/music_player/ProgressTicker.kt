/*
 * Adds 1000 ms to a position once per second on the main looper and passes each new value to
 * onTick until it is stopped.
 */
package com.galrenex.common.manager.music_player

import android.os.Handler
import android.os.Looper

class ProgressTicker(
    private val onTick: (newPositionMillis: Long) -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private var isRunning = false
    private var positionMillis: Long = 0

    private val runnable = object : Runnable {
        override fun run() {
            positionMillis += 1000
            onTick(positionMillis)
            // Reposting itself keeps the loop going, and stop removes the pending post.
            handler.postDelayed(this, 1000)
        }
    }

    fun start(startPositionMillis: Long, forceRestart: Boolean = false) {
        if (isRunning && !forceRestart) return
        // Clearing any queued runnable first keeps two loops from advancing the same position.
        stop()
        positionMillis = startPositionMillis
        isRunning = true
        // Posting without delay sends the first tick promptly, so a start at 5000 reports 6000
        // straight away.
        handler.post(runnable)
    }

    fun stop() {
        handler.removeCallbacks(runnable)
        isRunning = false
    }

    fun isRunning(): Boolean = isRunning
}
