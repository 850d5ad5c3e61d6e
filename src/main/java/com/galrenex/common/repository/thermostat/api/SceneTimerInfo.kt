/*
 * Data holder pairing a DayOfWeek with an unconstrained type string.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneTimerInfo(val dayOfWeek: DayOfWeek,
                          val type: String)
