/*
 * Sends sub-device data to the v2/d/gateway/sub-device API path. The caller chooses the HTTP
 * method, the JSON body and the query map. The defaults are POST, no body and BaseRequest's query
 * params, and the reply is parsed into ReportMatterSubDeviceResponse with Gson.
 */
package com.galrenex.matterhub.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ReportMatterSubDeviceRequest(
    context: Context,
    private val jsonObject: JsonObject? = null,
    private val map: Map<String, String>? = null,
    private val method : HttpMethod = HttpMethod.POST
) : BaseRequest<ReportMatterSubDeviceResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/gateway/sub-device")
    }

    override fun parseResponseWithOutData(jsonString: String): ReportMatterSubDeviceResponse {
        return Gson().fromJson(jsonString, ReportMatterSubDeviceResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<ReportMatterSubDeviceResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return method
    }

    /**
     * A null map falls back to BaseRequest's own query params instead of sending none.
     */
    override fun getQueryParams(): Map<String, String> {
        return map ?: super.getQueryParams()
    }

    /**
     * A null jsonObject is returned as is, leaving body handling to BaseRequest.
     */
    override fun getJsonBody(): JsonObject? {
        return jsonObject
    }
}
