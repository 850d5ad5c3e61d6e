/*
 * Pairs a system's connectivity with its optional actuator state; visible only in this file.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.thermostatsystem.model.ActuatorState
import com.galrenex.thermostatsystem.model.Connectivity

private data class SystemStateSnapshot(
    val connectivity: Connectivity,
    val actuatorState: ActuatorState?
)
