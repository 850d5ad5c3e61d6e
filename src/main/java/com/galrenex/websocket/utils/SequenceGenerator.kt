/*
 * Issues unique, increasing sequence strings across threads, starting just above the
 * milliseconds-since-boot value read at first use.
 */
package com.galrenex.websocket.utils

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

object SequenceGenerator {
    private val sequence = AtomicLong(SystemClock.elapsedRealtime())

    fun next(): String {
        return sequence.incrementAndGet().toString()
    }
}
