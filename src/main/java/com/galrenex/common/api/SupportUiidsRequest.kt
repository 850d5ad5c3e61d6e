/*
 * Asks v2/d/support-uiids which uiids a given type and version support, and parses the reply into
 * SupportUiidsResponse. Neither the method nor the headers are overridden, so both come from the
 * BaseRequest defaults.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 获取配置支持的 uiids
 * /v2/d/support-uiids
 */
class SupportUiidsRequest(
    context: Context,
    private val type: String,
    private val version: String
) : BaseRequest<SupportUiidsResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/support-uiids")
    }

    /**
     * Type and version are sent as query parameters instead of a JSON body.
     */
    override fun getQueryParams(): Map<String, String> {
        return mapOf(
            "type" to type,
            "version" to version
        )
    }

    override fun parseResponse(jsonString: String): SupportUiidsResponse {
        return Gson().fromJson(jsonString, SupportUiidsResponse::class.java)
    }

    override fun parseResponseWithOutData(jsonString: String): SupportUiidsResponse {
        return Gson().fromJson(jsonString, SupportUiidsResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<SupportUiidsResponse>() {}.type
    }
}
