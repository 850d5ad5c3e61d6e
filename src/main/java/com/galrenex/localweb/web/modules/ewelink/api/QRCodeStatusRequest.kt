/*
 * Sends the QR value as code in a POST to v2/user/qr-code/status, with the base headers minus
 * X-CK-Seq, and binds the reply straight to QRCodeStatusResponse through Gson, without the key
 * renaming that QRCodeRequest does.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.webrtc.apis.ChannelResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

class QRCodeStatusRequest(
    context: Context,
    val qrcode: String
) : BaseEWeLinkRequest<QRCodeStatusResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/user/qr-code/status")

    override fun parseResponse(jsonString: String): QRCodeStatusResponse {
        return Gson().fromJson(jsonString, QRCodeStatusResponse::class.java)
    }

    override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders().toMutableMap()
        // Working on a copy leaves the base header map unchanged, and a missing X-CK-Seq key is
        // simply ignored.
        headers.remove("X-CK-Seq")
        return headers
    }

    override fun getMethod(): HttpMethod = HttpMethod.POST

    override fun getJsonBody(): JsonObject? {
        return JsonObject().apply {
            addProperty("code", qrcode)
        }
    }

    override fun getResponseType(): Type = ChannelResponse::class.java
}
