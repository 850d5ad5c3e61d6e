/*
 * Groups the stepper, outlet, double-press and step-list options as unparsed string values.
 */
package com.galrenex.zigbee.config

data class StepperSettings(
    val enableStepper: String,
    val switchOutlet: String,
    val enableDoublePress: String,
    val doublePressInterval: String,
    val stepList: String
)
