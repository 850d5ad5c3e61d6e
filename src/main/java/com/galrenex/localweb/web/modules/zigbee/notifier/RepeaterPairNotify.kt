/*
 * Pushes the Zigbee repeater pairing state to web frontends over the session manager, either from
 * values the caller passes or from a snapshot read from the Zigbee service. The snapshot function
 * reads the service's state map, coerces each field by type and then calls the push function,
 * which builds the JSON payload.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * zigbee.repeaterPairNotify 推送 — 推送 zigbee 中继配网状态给前端。
 *
 * @param pairing 是否正在配网
 * @param countdown 剩余秒数（为 null 时不携带）
 * @param startTime 配网开始时间戳（为 null 时不携带）
 * @param sessionId 可选目标 session；传入时只推给指定前端
 */
suspend fun repeaterPairNotify(
    pairing: Boolean,
    countdown: Int? = null,
    startTime: Long? = null,
    sessionId: String? = null
) {
    Logger.d("ZigbeeModule", "pushing repeaterPairNotify pairing=$pairing countdown=$countdown")
    WsSessionManager.notify(ZigbeeActions.REPEATER_PAIR_NOTIFY, buildJsonObject {
        put("pairing", pairing)
        // A null countdown leaves the key out rather than sending JSON null; startTime below works
        // the same way.
        countdown?.let { put("countdown", it) }
        startTime?.let { put("startTime", it) }
    }, true, sessionId)
}

/**
 * 推送 zigbee 中继配网状态的当前快照。
 *
 * zigbee 服务不可用或取不到状态时按“未在配网”推送。
 */
suspend fun repeaterPairNotifySnapshot(sessionId: String? = null) {
    // This is null both when the Zigbee service is absent and when it returns no state, so both
    // cases take the else branch.
    val snapshot = ServiceManager.zigbeeService?.getRepeaterPairingState()
    if (snapshot != null) {
        // A missing key or a non-Boolean value counts as not pairing.
        val pairing = snapshot["isPairing"] as? Boolean ?: false
        // The safe cast keeps only a boxed Int, so a countdown stored as 30L becomes null and the
        // field is dropped.
        val countdown = snapshot["countdown"] as? Int
        val startTime = snapshot["startTime"] as? Long
        repeaterPairNotify(pairing, countdown, startTime, sessionId = sessionId)
    } else {
        repeaterPairNotify(false, sessionId = sessionId)
    }
}
