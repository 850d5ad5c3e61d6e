/*
 * Handles the ewelink.getAuthQRCode action. It fetches a QR code over HTTP, appends this device's
 * endpoint and chip identifiers, starts status polling for the requesting session, and replies
 * with the extended string under "key". A thrown or unsuccessful request fails with 10002, and a
 * missing or empty QR code fails with 40003.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ewelink.api.QRCodeRequest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class GetAuthQRCodeHandler : BaseWsMessageHandler("ewelink.getAuthQRCode") {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val qrResult = try {
            HttpClient.getInstance().execute(QRCodeRequest(LocalWebModule.requireContext()))
        } catch (ex: Exception) {
            Logger.e("LocalWebModule", "获取二维码数据响应异常 ex: ${ex.message}")
            return fail(10002)
        }
        if (!qrResult.isSuccess) {
            return fail(10002)
        }

        val qrResponse = qrResult.getOrNull() ?: return fail(40003)
        if (qrResponse.qrcode.isEmpty()) {
            return fail(40003)
        }


        val deviceKey = StaticDataManager.getDeviceKey()
        // Joins the MD5 of the device key and the device ID with '@'.
        val endpointID = "${HashUtils.md5(deviceKey, false)}@${StaticDataManager.getDeviceID()}"
        val chipID = StaticDataManager.getChipID()
        // For a qrcode "abc", the result is "abc?endpointID=<id>&chipID=<chip>".
        val qrWithTransfer = "${qrResponse.qrcode}?endpointID=$endpointID&chipID=$chipID"

        // Polling uses the bare QR code rather than qrWithTransfer, and it starts before the reply
        // is sent.
        QRCodeStatusPoller.start(context.sessionId, qrResponse.qrcode)

        return ok(buildJsonObject { put("key", qrWithTransfer) })
    }
}
