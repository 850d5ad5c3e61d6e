/*
 * Data holder for a start-to-end time on listed week days in a zone; isTrigger defaults to true.
 */
package com.galrenex.common.repository.thermostat.api

data class OptRange(
    val optTime: String,
    val week: List<Int>,
    val startHour: Int,
    val startMin: Int,
    val endHour: Int,
    val endMin: Int,
    val zone: Int,
    val isTrigger: Boolean? =  true,
)
