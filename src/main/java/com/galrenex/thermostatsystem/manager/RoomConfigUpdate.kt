/*
 * Groups a room config change in which targetTempC, mode and boost may each be null.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.BoostConfig

internal data class RoomConfigUpdate(
    val systemId: String,
    val roomId: String,
    val traceId: String,
    val targetTempC: Float?,
    val mode: String?,
    val boost: BoostConfig?,
    val timestamp: Long,
)
