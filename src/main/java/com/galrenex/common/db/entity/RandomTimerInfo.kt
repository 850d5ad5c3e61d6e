/*
 * Random timer settings with an iterate string, an integer period, and optional one-time or weekly
 * schedules.
 */
package com.galrenex.common.db.entity

data class RandomTimerInfo(
        val iterate: String,
        val period: Int,
        val once: RandomTimerOnce? = null,
        val week: RandomTimerWeek? = null
)
