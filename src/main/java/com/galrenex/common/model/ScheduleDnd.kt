/*
 * Holds an enable flag, a time range and repeat weekdays; the set keeps each weekday at most once.
 */
package com.galrenex.common.model

data class ScheduleDnd(
    val enabled: Boolean,
    val timeRange: DndTimeRange,
    val repeat: Set<DndWeekDay>
)
