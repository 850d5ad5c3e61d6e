/*
 * Sends a device's firmware-check state, keyed by serial number, as one JSON object, where reason,
 * currentVersion and latestVersion appear only when they are non-null.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Push the firmware-version check state.
 */
suspend fun firmwareVersionStateNotify(
    serialNumber: String,
    checkState: String,
    currentVersion: String? = null,
    latestVersion: String? = null,
    reason: String? = null,
) {
    Logger.d("ZigbeeModule", "pushing firmwareVersionStateNotify serialNumber=$serialNumber state=$checkState")
    WsSessionManager.notify(
        ZigbeeActions.FIRMWARE_VERSION_STATE_NOTIFY,
        buildJsonObject {
            put("serialNumber", serialNumber)
            put("checkState", checkState)
            // Nulls are left out, not sent as JSON null, so a call with only state and reason
            // sends three keys and no version fields.
            if (reason != null) {
                put("reason", reason)
            }
            if (currentVersion != null) {
                put("currentVersion", currentVersion)
            }
            if (latestVersion != null) {
                put("latestVersion", latestVersion)
            }
        },
        true,
    )
}
