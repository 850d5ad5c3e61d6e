/*
 * Holds suspend hooks for connect and disconnect events, and both default to doing nothing.
 */
package com.galrenex.common.service_manager

data class ConnectStatusCallback(
    val connected: suspend () -> Unit = {},
    val disconnected: suspend () -> Unit = {},
)
