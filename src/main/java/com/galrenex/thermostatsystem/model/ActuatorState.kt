/*
 * Holds an on or off state as two lowercase constants.
 */
package com.galrenex.thermostatsystem.model

enum class ActuatorState { on, off }
