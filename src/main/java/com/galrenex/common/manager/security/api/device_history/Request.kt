/*
 * Device details carried inside each uploaded security log entry.
 */
package com.galrenex.common.manager.security.api.device_history

data class Request(
    val deviceid: String,
    val deviceName: String,
    val defenceName: String
)
