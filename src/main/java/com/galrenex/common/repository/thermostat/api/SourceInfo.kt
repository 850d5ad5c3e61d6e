/*
 * Immutable device record with a target temperature, a precision and a type; operationValue holds
 * string-keyed maps of untyped (Any) values, so readers must cast them.
 */
package com.galrenex.common.repository.thermostat.api

data class SourceInfo(

        val name: String,
        val deviceid: String,
        val check: Boolean,
        val targetTemp: Double,
        val precision: Double,
        val type: String,
        val operationValue: List<Map<String,Any>>
)
