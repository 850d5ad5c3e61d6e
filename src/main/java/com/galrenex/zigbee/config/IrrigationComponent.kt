/*
 * Groups three irrigation status strings into one immutable value with field-by-field equality.
 */
package com.galrenex.zigbee.config

data class IrrigationComponent (
    val workStatus :String,
    val workMode : String,
    val AutoController : String
)
