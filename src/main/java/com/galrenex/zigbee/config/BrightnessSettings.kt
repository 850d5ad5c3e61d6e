/*
 * Wraps a single brightness range value as a string, and equality compares only that field.
 */
package com.galrenex.zigbee.config

data class BrightnessSettings(val range: String)
