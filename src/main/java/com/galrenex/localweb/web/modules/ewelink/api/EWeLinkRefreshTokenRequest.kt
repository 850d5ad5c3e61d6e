/*
 * Describes a signed POST to the token refresh endpoint whose JSON body holds only the refresh
 * token. The reply is parsed with Gson into EWeLinkRefreshTokenResponse through
 * parseResponseWithOutData, the only parse hook this class overrides.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * eWeLink 刷新令牌请求
 *
 * API 接口: POST /v2/user/refresh
 *
 * @param context 应用上下文
 * @param rt 刷新令牌
 */

class EWeLinkRefreshTokenRequest (
    context: Context,
    private val rt: String
) : BaseEWeLinkRequest<EWeLinkRefreshTokenResponse>(context) {

    override fun getUrl(): String
        = getApiUrl("v2/user/refresh")

    override fun getMethod(): HttpMethod
        = HttpMethod.POST

    override fun getJsonBody(): JsonObject?
        = JsonObject().apply {
            // The signature is computed over this one-field body, of the form {"rt":<token>}.
            addProperty("rt", rt)
        }

    override fun parseResponseWithOutData(jsonString: String): EWeLinkRefreshTokenResponse {
        return Gson().fromJson(jsonString, EWeLinkRefreshTokenResponse::class.java)
    }

    override fun getResponseType(): Type {
        return EWeLinkRefreshTokenResponse::class.java
    }
}
