/*
 * Sends the pairing-mode state as a JSON object that always has the commissioning flag and adds
 * startTime and countdown only when they are given.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Push the pairing-mode switch state.
 */
suspend fun commissionNotify(
    commissioning: Boolean,
    startTime: Long? = null,
    countdown: Int? = null,
    sessionId: String? = null,
) {
    Logger.d("ZigbeeModule", "pushing commissionNotify commissioning=$commissioning")
    WsSessionManager.notify(
        action = ZigbeeActions.COMMISSION_NOTIFY,
        data = buildJsonObject {
            put("commissioning", commissioning)
            // Null optional fields are left out, not sent as JSON null, so a call with only
            // commissioning=false sends {"commissioning":false}.
            if (startTime != null) {
                put("startTime", startTime)
            }
            if (countdown != null) {
                put("countdown", countdown)
            }
        },
        true,
        sessionId = sessionId,
    )
}
