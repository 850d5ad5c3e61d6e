/*
 * Numbers the weekdays 0 to 6 starting from Sunday.
 */
package com.galrenex.common.model

enum class DndWeekDay(val value: Int) {
    SUN(0), MON(1), TUE(2), WED(3), THU(4), FRI(5), SAT(6);

    /**
     * Wraps around, so SAT gives (6+1)%7 = 0, which is SUN.
     */
    fun next(): DndWeekDay = fromValue((value + 1) % 7)

    companion object {
        fun fromValue(value: Int): DndWeekDay = entries.first { it.value == value }
        // Subtracts one, so 1 gives SUN and 7 gives SAT; any value outside 1..7 gives null.
        fun fromCalendar(calendarDayOfWeek: Int): DndWeekDay? =
            entries.firstOrNull { it.value == calendarDayOfWeek - 1 }
    }
}
