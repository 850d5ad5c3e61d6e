/*
 * Buffers incoming snapshots in a bounded queue of 256 and counts each one rejected when that
 * queue is full. Subclasses implement summarize and call drainQueue there to take all pending
 * snapshots together with the dropped count, which is then reset to zero.
 */
package com.galrenex.common.manager.network.quality.core

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicLong

abstract class NetworkMetricsAggregator<T : NetworkMetricsSnapshot, U : NetworkMetricsSummary> {
    private val queue = ArrayBlockingQueue<T>(256)
    private val dropped = AtomicLong()

    /**
     * Never blocks: a full queue makes this return false and adds the snapshot to the dropped
     * count.
     */
    fun offer(snapshot: T): Boolean {
        val accepted = queue.offer(snapshot)
        if (!accepted) dropped.incrementAndGet()
        return accepted
    }

    protected fun drainQueue(): DrainResult<T> {
        val batch = ArrayList<T>(queue.size)
        queue.drainTo(batch)
        val droppedCount = dropped.getAndSet(0L)
        return DrainResult(batch, droppedCount)
    }

    abstract fun summarize(): U?

    fun clear() {
        queue.clear()
        dropped.set(0L)
    }

    data class DrainResult<T : NetworkMetricsSnapshot>(
        val batch: List<T>,
        val dropped: Long,
    )
}
