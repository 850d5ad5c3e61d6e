/*
 * Maps day numbers 1 to 7, Sunday first, to the string resources holding each weekday's name.
 */
package com.galrenex.nspanelpro.config

import com.veltaFen.R

object AlarmConfig {
    val daysNameMap  = mapOf(
       1 to R.string.SUNDAY,
       2 to R.string.MONDAY,
       3 to R.string.TUESDAY,
       4 to R.string.WEDNESDAY,
       5 to R.string.THURSDAY,
       6 to R.string.FRIDAY,
       7 to R.string.SATURDAY
    )
}
