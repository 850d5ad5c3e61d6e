/*
 * Checks thermostat schedules singly or as a bundle, failing through require with
 * IllegalArgumentException at the first broken rule. validateBundle checks the count and unique
 * ids, validates each schedule, then tests every pair with hasConflict. Times are compared as
 * minutes since midnight from parseTime.
 */
package com.galrenex.common.model

object ThermostatScheduleRules {
    const val MAX_SCHEDULE_COUNT = 20
    const val TIME_END_OF_DAY = 1440

    /**
     * Accepts 00:00 through 23:59, plus 24:00 as end of day.
     */
    private val timePattern = Regex("""^(?:[01]\d|2[0-3]):[0-5]\d$|^24:00$""")

    fun validateBundle(
        schedules: List<Schedule>,
        availablePreferenceIds: Set<String>? = null,
    ) {
        require(schedules.size <= MAX_SCHEDULE_COUNT) { "Schedule count limit exceeded" }
        require(schedules.distinctBy(Schedule::id).size == schedules.size) { "Duplicate schedule id" }
        schedules.forEach { validateSchedule(it, availablePreferenceIds) }
        schedules.forEachIndexed { index, schedule ->
            schedules.drop(index + 1).forEach { other ->
                require(!hasConflict(schedule, other)) { "Schedule conflict" }
            }
        }
    }

    fun validateSchedule(
        schedule: Schedule,
        availablePreferenceIds: Set<String>? = null,
    ) {
        require(schedule.days.isNotEmpty()) { "Schedule days are required" }
        require(timePattern.matches(schedule.start) && timePattern.matches(schedule.end)) { "Invalid schedule time" }
        val start = parseTime(schedule.start)
        val end = parseTime(schedule.end)
        // End must be strictly later than start and at most 1440; for example 22:00 to 24:00 gives
        // 1320 to 1440 and passes.
        require(start + 1 <= end && end < TIME_END_OF_DAY + 1) { "Schedule end must be after start" }
        // Exactly one of preferenceId and targetTempC must be set.
        require((schedule.preferenceId == null) != (schedule.targetTempC == null)) {
            "Schedule temperature must use preference or custom target"
        }
        schedule.preferenceId?.let { preferenceId ->
            if (availablePreferenceIds != null) {
                require(preferenceId in availablePreferenceIds) { "Schedule preference mismatch" }
            }
        }
        schedule.targetTempC?.let { ThermostatRules.requireValidTemperature(it, "Invalid schedule target") }
    }

    /**
     * Ranges are half-open, so 08:00 to 10:00 and 10:00 to 12:00 on the same day do not conflict.
     */
    fun hasConflict(first: Schedule, second: Schedule): Boolean =
        first.days.intersect(second.days.toSet()).isNotEmpty() &&
            parseTime(first.start) < parseTime(second.end) &&
            parseTime(first.end) > parseTime(second.start)

    fun parseTime(value: String): Int {
        val parts = value.split(":")
        // Expects HH:MM input already matched by timePattern; 24:00 yields 1440.
        return if (parts[0].toInt() == 24 && parts[1].toInt() == 0) {
            TIME_END_OF_DAY
        } else {
            parts[0].toInt() * 60 + parts[1].toInt()
        }
    }
}
