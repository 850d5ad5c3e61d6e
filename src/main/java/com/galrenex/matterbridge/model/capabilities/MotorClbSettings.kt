/*
 * Holds an all-open time offset as a required String with no default.
 */
package com.galrenex.matterbridge.model.capabilities

data class MotorClbSettings(
    val allOpenTimeOffset: String
)
