/*
 * Describes a signed POST to the nspro login endpoint carrying a country code, password, endpoint
 * id, chip id and an optional email and phone number. Because the base class signs the JSON body
 * text, the fields added here are exactly what the signature covers. The reply is parsed with Gson
 * into EWeLinkLoginResponse.
 */
package com.galrenex.localweb.web.modules.ewelink.api

import android.content.Context
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * eWeLink 登录请求
 *
 * API 接口: POST /v2/user/client/nspro/login
 *
 * @param context 应用上下文
 * @param email 邮箱地址
 * @param phoneNumber 手机号
 * @param password 密码
 * @param countryCode 国家区号
 */
class EWeLinkLoginRequest(
    context: Context,
    private val countryCode: String,
    private val password: String,
    private val endpointId: String,
    private val chipid: String,
    private val email: String? = null,
    private val phoneNumber: String? = null
) : BaseEWeLinkRequest<EWeLinkLoginResponse>(context) {

    override fun getUrl(): String
        = getApiUrl("v2/user/client/nspro/login")

    override fun getMethod(): HttpMethod
        = HttpMethod.POST

    override fun getJsonBody(): JsonObject?
        = JsonObject().apply {
            addProperty("countryCode", countryCode)
            addProperty("password", password)
            addProperty("endpointId", endpointId)
            addProperty("chipid", chipid)
            // Email and phone number are each added only when non-null. With just an email, the
            // body has no phoneNumber key; with both set, both are sent; with both null, neither
            // key appears.
            email?.let { addProperty("email",  it) }
            phoneNumber?.let { addProperty("phoneNumber",  it)  }
        }

    override fun parseResponse(jsonString: String): EWeLinkLoginResponse {
        return Gson().fromJson(jsonString, EWeLinkLoginResponse::class.java)
    }

    override fun getResponseType(): Type {
        return EWeLinkLoginResponse::class.java
    }
}
