/*
 * Describes a time window whose ends may be missing.
 */
package com.galrenex.common.model

import java.time.LocalTime

data class DndTimeRange(val start: LocalTime?, val end: LocalTime?) {
    val isValid: Boolean get() = start != null && end != null
    /**
     * A start at or after the end, such as 22:00 to 07:00, spans midnight; an invalid range never
     * does.
     */
    val isCrossDay: Boolean get() = isValid && start!! >= end!!
}
