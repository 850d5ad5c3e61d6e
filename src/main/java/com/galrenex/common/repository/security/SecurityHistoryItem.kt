/*
 * Immutable row of security history as shown to callers, built from stored log entities.
 */
package com.galrenex.common.repository.security

data class SecurityHistoryItem(
    val defenceName: String,
    val deviceName: String,
    val deviceid: String,
    val opsTime: Long
)
