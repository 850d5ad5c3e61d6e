/*
 * Builds a POST request to the v2/d/tags endpoint and expects a plain BaseResponse back. The whole
 * params object is serialized with Gson into the JSON body.
 */
package com.galrenex.common.manager.tracking_data.api.report_tracking_data

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ReportTrackingDataRequest(context: Context, private val params: ReportTrackingDataParams) :
    BaseRequest<BaseResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/tags")

    override fun getResponseType(): Type = object : TypeToken<BaseResponse>() {}.type

    override fun getJsonBody(): JsonObject {
        val gson = Gson()
        // A default Gson instance leaves null fields out, so only non-null properties of params
        // appear in the body.
        return gson.toJsonTree(params).asJsonObject
    }

    override fun getMethod(): HttpMethod = HttpMethod.POST
}
