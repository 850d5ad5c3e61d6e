/*
 * Bundles room status, temp-source online flag, on flag, and nullable current temperature and TRV
 * work state.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.model.RoomStatus
import com.galrenex.common.model.WorkState

internal data class RoomStateSnapshot(
    val status: RoomStatus,
    val tempSourceOnline: Boolean,
    val currentTemp: Float?,
    val isOn: Boolean,
    val trvWorkState: WorkState?,
)
