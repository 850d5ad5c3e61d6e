package com.galrenex.common.model

/**
 * A day of a thermostat schedule; value is its name in the protocol and in the database.
 */
enum class DayOfWeek(val value: String) {
    MON("mon"),
    TUE("tue"),
    WED("wed"),
    THU("thu"),
    FRI("fri"),
    SAT("sat"),
    SUN("sun")
}
