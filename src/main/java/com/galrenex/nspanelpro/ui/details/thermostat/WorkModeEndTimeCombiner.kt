/*
 * Combines an end time and a duration into one pair, keeping nulls.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

internal fun combineWorkModeEndTime(endTime: Int?, duration: Long?, extra: Pair<String, *>) =
    Pair(endTime, duration)
