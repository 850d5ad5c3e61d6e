/*
 * Data holder pairing a list of days with an hour, minute and zone.
 */
package com.galrenex.common.repository.thermostat.api

data class DayOfWeek(
   val days: List<Int>,
   val hour: Int,
   val minute: Int,
   val zone: Int
)
