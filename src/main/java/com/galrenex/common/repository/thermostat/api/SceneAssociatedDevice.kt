/*
 * Data holder pairing a device id string with its scene parameters.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneAssociatedDevice(
    val deviceid: String,
    val params: SceneAssociatedDeviceParams
)
