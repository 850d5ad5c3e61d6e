/*
 * Data holder for a device's scene parameters; only planId and planTargetTemp may be null.
 */
package com.galrenex.common.repository.thermostat.api

import com.galrenex.common.repository.thermostat.TCTriggerType

data class SceneAssociatedDeviceParams (
    val id: String,
    val sourceInfo: SourceInfo,
    val triggerType: TCTriggerType,
    val isOnScene : Boolean,
    val planId: String?,
    val planTargetTemp: Double?,
)
