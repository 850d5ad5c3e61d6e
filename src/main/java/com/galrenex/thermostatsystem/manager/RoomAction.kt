/*
 * A command for one room of one system, traced and timestamped.
 */
package com.galrenex.thermostatsystem.manager

internal data class RoomAction(
    val systemId: String,
    val roomId: String,
    val traceId: String,
    val command: String,
    val timestamp: Long,
)
