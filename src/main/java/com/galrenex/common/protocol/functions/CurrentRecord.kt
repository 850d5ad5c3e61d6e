/*
 * Holds one record's type, its optional time span and its remaining volume in three nullable
 * units.
 */
package com.galrenex.common.protocol.functions

data class CurrentRecord(
    val type: String,
    val startTime: String?,
    val endTime: String?,
    val remainVolume: Int?,
    val remainVolumeGal: Int?,
    val remainVolumeImGal: Int? = null,
)
