/*
 * A command for a whole system, with trace id and timestamp.
 */
package com.galrenex.thermostatsystem.manager

internal data class SystemAction(
    val systemId: String,
    val traceId: String,
    val command: String,
    val timestamp: Long,
)
