/*
 * Describes a signed POST to the nspro login-info endpoint that sends a client id, apikey and
 * endpoint id to get back access and refresh tokens. The base class signs the JSON body built
 * here. The reply text is parsed with Gson into AuthRTAndATResponse.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * 获取刷新令牌和访问令牌请求
 *
 * API 接口: POST /v2/user/client/nspro/login-info
 *
 * @param context 应用上下文
 * @param clientId 设备客户端 ID
 * @param apikey 用户 ID
 */

class AuthRTAndATRequest (
    context: Context,
    private val clientId: String,
    private val apikey: String,
    private val endpointId: String
) : BaseEWeLinkRequest<AuthRTAndATResponse>(context) {

    override fun getUrl(): String
        = getApiUrl("v2/user/client/nspro/login-info")

    override fun getMethod(): HttpMethod
        = HttpMethod.POST

    /**
     * A new JsonObject is built on each call, and the order in which properties are added here is
     * their order in the signed body string.
     */
    override fun getJsonBody(): JsonObject?
        = JsonObject().apply {
            addProperty("clientId", clientId)
            addProperty("apikey", apikey)
            addProperty("endpointId", endpointId)
        }

    override fun parseResponse(jsonString: String): AuthRTAndATResponse {
        return Gson().fromJson(jsonString, AuthRTAndATResponse::class.java)
    }

    override fun getResponseType(): Type {
        return AuthRTAndATResponse::class.java
    }
}
