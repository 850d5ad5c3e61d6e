/*
 * Pushes a Zigbee device's firmware upgrade status to frontends under the upgrade notify action.
 * The serial number and the state are always sent, and each optional detail is added to the JSON
 * object only when it is non-null.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * zigbee.upgradeStatusNotify 推送 — 推送 zigbee 设备固件升级状态给前端。
 *
 * 各可选字段非空才带出。
 *
 * @param sessionId 可选目标 session；传入时只推给指定前端
 */
suspend fun upgradeNotify(
    serialNumber: String,
    upgradeState: String,
    reason: String? = null,
    currentVersion: String? = null,
    latestVersion: String? = null,
    otaPercentage: Number? = null,
    otaRemaining: Number? = null,
    sessionId: String? = null
) {
    // Only the serial number, the state and the percentage are logged. The other fields are left
    // out of the log.
    Logger.d("ZigbeeModule", "pushing upgradeNotify serialNumber=$serialNumber state=$upgradeState pct=$otaPercentage")
    WsSessionManager.notify(
        ZigbeeActions.UPGRADE_NOTIFY,
        buildJsonObject {
            put("serialNumber", serialNumber)
            put("upgradeState", upgradeState)
            reason?.let { put("reason", it) }
            currentVersion?.let { put("currentVersion", it) }
            latestVersion?.let { put("latestVersion", it) }
            // The progress value stays a JSON number, so both 42 and 42.5 serialize as numbers.
            otaPercentage?.let { put("otaPercentage", it) }
            otaRemaining?.let { put("otaRemaining", it) }
        },
        true,
        sessionId
    )
}
