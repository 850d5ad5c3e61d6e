/*
 * Holds a scene's condition: a type string, a disable flag and its list of triggers.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneCondition(
    val type :String,
    val disable:Boolean,
    val triggers:List<SceneTrigger>
)
