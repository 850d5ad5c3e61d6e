/*
 * Pairs string-keyed maps of temperature controls and scene lists, both empty by default.
 */
package com.galrenex.common.repository.thermostat

import com.galrenex.common.repository.thermostat.api.SceneData

data class ThermostatData(
    val realTCDataMap: Map<String, TempControl> = emptyMap(),
    val sceneArrayMap: Map<String, List<SceneData>> = emptyMap()
)
