/*
 * Sends a POST to v2/user/qr-code whose JSON body holds only the type value, nsproWebLogin unless
 * another is given, and turns the reply into a QRCodeResponse.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type

class QRCodeRequest(context: Context, private val type: String = "nsproWebLogin") :
    BaseEWeLinkRequest<QRCodeResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/user/qr-code")

    override fun parseResponse(jsonString: String): QRCodeResponse {
        // 处理可能的字段映射问题
        Log.d("QRCodeRequest", "parseResponseWithOutData: $jsonString")
        // The reply is parsed into a tree first so that keys can be renamed before Gson binds
        // fields; JSON that is not an object throws here.
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        // 如果同时有 code 和 region 字段，把 code 移到 qrcode
        if (jsonObject.has("code") && jsonObject.has("region")) {
            // Example: {"code":"abc","region":"eu"} becomes {"region":"eu","qrcode":"abc"}, while
            // a code without a region is left alone.
            jsonObject.add("qrcode", jsonObject.get("code"))
            jsonObject.remove("code")
        }
        return Gson().fromJson(jsonObject, QRCodeResponse::class.java)
    }

     override fun getHeaders(): Map<String, String> {
        val headers = super.getHeaders().toMutableMap()
        // Same removal as in QRCodeStatusRequest; the base header map itself is not changed.
        headers.remove("X-CK-Seq")
        return headers
    }

    override fun getMethod(): HttpMethod = HttpMethod.POST

    override fun getJsonBody(): JsonObject? {
        return JsonObject().apply {
            addProperty("type", type)
        }
    }

    override fun getResponseType(): Type = QRCodeResponse::class.java
}
