/*
 * One step of a scene: an action type string plus the target device's info.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneOperation(
    val actionType:String,
    val deviceInfo:SceneOperationDeviceInfo
)
