/*
 * Start and end of a one-time random timer, both kept as strings.
 */
package com.galrenex.common.db.entity

data class RandomTimerOnce(
        val startAt: String,
        val endAt: String
)
