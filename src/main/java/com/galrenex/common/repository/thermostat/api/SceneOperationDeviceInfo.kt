/*
 * Device target of an operation; params is an untyped map, so read values need casting.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneOperationDeviceInfo(
    val deviceid:String,
    val params:Map<String,Any>,
    val deleted: Boolean

)
