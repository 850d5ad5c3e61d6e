/*
 * Pushes the Matter bridge commissioning state to WebSocket clients through WsSessionManager. The
 * two-argument overload reads the vendor name, product name, QR code and manual code from the
 * bridge service obtained through ServiceHub. It merges them with the given CommissionInfo into
 * one JSON object. The one-argument overload reads the current CommissionInfo from the same
 * service and delegates to the first overload. Both overloads catch and log exceptions instead of
 * rethrowing them.
 */
package com.galrenex.localweb.web.modules.matterBridge.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeActions
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val TAG = "MatterBridgeModule.commissionNotify"

suspend fun commissionNotify(
    commissionInfo: CommissionInfo,
    sessionId: String? = null
) {
    try {
        Logger.d(TAG, "上报 Matter Bridge 配对状态: $commissionInfo")
        // error() throws IllegalStateException when the service is absent, and the catch below
        // turns that into a log line, so no notification is sent.
        val matterBridgeService = ServiceHub.getInstance(LocalWebModule.requireContext()).getMatterBridgeService()
            ?: error("获取 matterBridgeService 为 null")
        val matterVendorName = matterBridgeService.matterVendorName
        val matterProductName = matterBridgeService.matterProductName
        val matterQrCode = matterBridgeService.matterQrCode
        val matterManualCode = matterBridgeService.matterManualCode

        val notifyParams = buildJsonObject {
            put("commissioning", commissionInfo.commissioning)
            put("vendorName", matterVendorName)
            put("productName", matterProductName)
            put("qrCode", matterQrCode)
            put("manualCode", matterManualCode)
            // The nested startTime and countdown object is added only while commissioning is true;
            // otherwise clients receive just the flag and the four codes.
            if (commissionInfo.commissioning) {
                val countdown = commissionInfo.countdown
                put("commissionInfo", buildJsonObject {
                    put("startTime", commissionInfo.startTime)
                    put("countdown", countdown)
                })
            }
        }

        WsSessionManager.notify(MatterBridgeActions.COMMISSION_NOTIFY, notifyParams, true, sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}

suspend fun commissionNotify(
    sessionId: String? = null
) {
    try {
        val matterBridgeService =
            ServiceHub.getInstance(LocalWebModule.requireContext()).getMatterBridgeService()
                ?: error("获取 matterBridgeService 为 null")
        // The !! throws NullPointerException when the service has no commission info; it is caught
        // and logged, and no notification goes out.
        val commissionInfo = matterBridgeService.commissionInfo!!
        commissionNotify(commissionInfo, sessionId)
    } catch (e: Exception) {
        Logger.e(TAG, "$TAG Fail: $e")
    }
}
