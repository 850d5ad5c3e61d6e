package com.galrenex.common.repository.thermostat.api

/**
 * 场景和任务条目
 */
data class SceneItem (
    val familyid :String,
    val index:Int,
    val id :String,
    val handlerType :String?  = null,
    val changeType:Boolean = false
)
