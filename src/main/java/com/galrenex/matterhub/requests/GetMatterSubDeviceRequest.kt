/*
 * Builds a request to the v2/d/gateway API path that looks up one gateway by id. The reply is
 * parsed into GetMatterSubDeviceResponse with Gson.
 */
package com.galrenex.matterhub.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import java.lang.reflect.Type
import com.google.gson.reflect.TypeToken

class GetMatterSubDeviceRequest (context: Context,val gatewayId : String)
    : BaseRequest<GetMatterSubDeviceResponse>(context) {


    override fun getUrl(): String {
        return getApiUrl("v2/d/gateway")
    }


    override fun parseResponseWithOutData(jsonString: String): GetMatterSubDeviceResponse {
        return Gson().fromJson(jsonString, GetMatterSubDeviceResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<GetMatterSubDeviceResponse>() {}.type
    }

    /**
     * The query string carries only gatewayId. getMethod is not overridden, so the HTTP method is
     * BaseRequest's default.
     */
    override fun getQueryParams(): Map<String, String> {
        return mapOf(
            "gatewayId" to gatewayId
        )
    }
}
