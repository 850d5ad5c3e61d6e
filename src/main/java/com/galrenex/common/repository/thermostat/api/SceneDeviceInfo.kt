/*
 * Immutable value pairing a device id with an expression string and a deleted flag.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneDeviceInfo(
    val deviceid:String,
    val expression:String,
    val deleted:Boolean,
)
