/*
 * Weekly random timer window: start and end strings plus a list of integer days.
 */
package com.galrenex.common.db.entity

data class RandomTimerWeek(
        val start: String,
        val end: String,
        val days: List<Int>
)
