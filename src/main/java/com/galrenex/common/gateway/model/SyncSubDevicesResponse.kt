/*
 * Models the sync reply: an error code, a message, and per-device results nested in data.
 */
package com.galrenex.common.gateway.model

/**
 * Sync sub-devices response.
 */
data class SyncSubDevicesResponse(
    val error: Int,
    val msg: String,
    val data: SyncSubDevicesData
) {
    /**
     * Carries the list of per-device sync results.
     */
    data class SyncSubDevicesData(
        val syncSubDevicesRet: List<SyncSubDeviceRet>
    )
}
