/*
 * Describes a timer trigger; isEqual compares every field except effectSection, and it checks days
 * element by element in order.
 */
package com.galrenex.common.db.entity

data class TimerInfo(
    val timerID: String,
    val type: String,
    val time: String,
    val days: List<Int>,
    val effectSection: EffectSection? = null,
    val randomInfo: RandomTimerInfo? = null
) {
    fun isEqual(other: TimerInfo?): Boolean {
        other ?: return false
        if (timerID != other.timerID) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (time != other.time) {
            return false
        }
        if (days.size != other.days.size) {
            return false
        }
        // The sizes already match here, so indexing other.days stays in bounds; order counts, so
        // days [1,2] and [2,1] differ.
        days.indices.forEach {
            if (days[it] != other.days[it]) {
                return false
            }
        }
        // Compared with ==, so two null randomInfo values count as equal.
        if (randomInfo != other.randomInfo) {
            return false
        }
        return true
    }
}
