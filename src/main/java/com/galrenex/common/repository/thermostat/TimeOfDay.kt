/*
 * A clock time as hour and minute; no range is checked.
 */
package com.galrenex.common.repository.thermostat

data class TimeOfDay(
    val hour: Int,
    val minute: Int
)
