/*
 * Holds a time range as a start timestamp and an end timestamp.
 */
package com.galrenex.localscene.utils

data class RandomSchedule(
    val startTs: Long,
    val endTs: Long
)
