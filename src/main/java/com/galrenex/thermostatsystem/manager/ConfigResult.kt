/*
 * Carries a config outcome; the system and room ids may be absent.
 */
package com.galrenex.thermostatsystem.manager

internal data class ConfigResult(
    val systemId: String?,
    val roomId: String?,
    val traceId: String,
    val success: Boolean,
)
