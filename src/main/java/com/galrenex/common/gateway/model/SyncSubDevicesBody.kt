package com.galrenex.common.gateway.model

/**
 * Sync sub-devices request body.
 */
data class SyncSubDevicesBody(
    val syncSubDevices: List<SyncSubDevice>,
    val isEnd: Boolean
)
