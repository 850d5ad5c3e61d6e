/*
 * Hands out increasing decimal sequence strings from one process-wide atomic counter.
 */
package com.galrenex.common.mqtt

import java.util.concurrent.atomic.AtomicLong

/**
 * 序列号生成器
 *
 */
object SequenceGenerator {
    /**
     * The seed is the epoch-millisecond clock at first access, so next() yields seed+1, then
     * seed+2.
     */
    private val sequence = AtomicLong(System.currentTimeMillis())
    
    fun next(): String = sequence.incrementAndGet().toString()
}
