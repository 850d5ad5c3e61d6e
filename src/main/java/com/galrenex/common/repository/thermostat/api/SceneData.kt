/*
 * Immutable record of one scene: its ids, name, ordering index, condition, operations and flags
 * for notification and scene-list display.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneData(
    val id :String,
    val nfcid:String,
    val name :String,
    val familyid :String,
    val index:Int,
    val sceneType :String,
    val inactive:Boolean,
    val condition:SceneCondition,
    val operations:List<SceneOperation>,
    val optRanges:List<OptRange>? = null,

    val notify:Boolean,
    val handlerType :String,
    val showOnSceneList:Boolean,
    val associatedDevice:SceneAssociatedDevice

)
