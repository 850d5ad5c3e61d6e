/*
 * Hands out growing retry delays: each getNextDelayMs call returns initialDelayMs times factor
 * raised to the attempts made so far, capped at maxDelayMs, then counts one attempt. reset
 * restarts from initialDelayMs.
 */
package com.galrenex.websocket.utils

import kotlin.math.pow

class ExponentialBackoffPolicy(
    private val initialDelayMs: Long,
    private val maxDelayMs: Long,
    private val maxAttempts: Int,
    private val factor: Double = 2.0
) {
    private var attempts = 0

    val currentAttempt: Int
        get() = attempts

    fun getNextDelayMs(): Long {
        if (attempts >= maxAttempts) {
            // -1 means the attempt budget is spent, and the counter stays put.
            return -1
        }
        val multiplier = factor.pow(attempts.toDouble())
        val rawDelay = (initialDelayMs * multiplier).toLong()

        val delay = rawDelay.coerceAtMost(maxDelayMs)
        attempts++
        return delay
    }

    fun reset() {
        attempts = 0
    }
}
