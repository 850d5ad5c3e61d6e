/*
 * Trigger record with a type string; device and timer details are both nullable.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneTrigger(

        val triggerType: String,
        val deviceInfo: SceneDeviceInfo?,
        val timerInfo: SceneTimerInfo?
)
