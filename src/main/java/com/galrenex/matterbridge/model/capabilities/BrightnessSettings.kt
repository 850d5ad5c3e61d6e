/*
 * Holds a brightness range, stored as a single String rather than as numbers.
 */
package com.galrenex.matterbridge.model.capabilities

data class BrightnessSettings(
    val range: String
)
