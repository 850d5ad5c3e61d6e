/*
 * Immutable pair of an id and its SourceInfo, compared by value as a data class.
 */
package com.galrenex.common.repository.thermostat.api

data class SceneOperationParams(
    val id:String,
    val sourceInfo:SourceInfo
)
