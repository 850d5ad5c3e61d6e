/*
 * Builds a JSON payload from an alarm status event and sends it through WsSessionManager under the
 * SECURITY_ALARM_NOTIFY action, passing the optional session id through unchanged.
 */
package com.galrenex.localweb.web.modules.security.notifier

import com.galrenex.common.manager.security.SecurityAlarmEventBus
import com.galrenex.common.model.BuzzerAlarmMode
import com.galrenex.localweb.web.WsSessionManager

import com.galrenex.localweb.web.modules.security.SecurityActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun securityAlarmNotify(event: SecurityAlarmEventBus.AlarmStatusEvent, sessionId: String? = null) {
    val data = buildJsonObject {
        put("mode", event.mode.value)
        put("securityType", event.securityType)
        put("defenceName", event.defenceName)
        // Device id, device name and operation time are added only in Music mode; other modes send
        // just mode, securityType and defenceName.
        if (event.mode == BuzzerAlarmMode.Music) {
            put("deviceid", event.deviceid)
            put("deviceName", event.deviceName)
            put("opsTime", event.opsTime)
        }
    }
    
    WsSessionManager.notify(SecurityActions.SECURITY_ALARM_NOTIFY, data, true, sessionId = sessionId)
}
