/*
 * Builds the parameter map that applies a given target setpoint.
 */
package com.galrenex.common.protocol.functions

interface ThermostatLinkageTargetSetpointFunction {
    fun getCurrentTargetTempParams(targetSetpoint: Float): Map<String, Any?>
}
