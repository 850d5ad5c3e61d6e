/*
 * One history entry: a type, an operation time and device details.
 */
package com.galrenex.common.manager.security.api.device_history

data class SecurityLog(
    val type: String,
    val opsTime: Long,
    val request: Request
)
