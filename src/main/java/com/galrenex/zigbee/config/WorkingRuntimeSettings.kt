/*
 * Groups daily and total powered and switch-on figures, all as strings.
 */
package com.galrenex.zigbee.config

data class WorkingRuntimeSettings(
    val powered_daily: String,
    val powered_total: String,
    val switch_on_daily: String,
    val switch_on_total: String
)
