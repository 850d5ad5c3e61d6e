/*
 * Builds a GET request for energy groups, optionally narrowed by id, and wraps the raw reply so
 * Gson can read it into GetEnergyGroupListResponse.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.energy.GetEnergyGroupListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GetEnergyGroupListRequest(context: Context, private val id: String? = null) :
    BaseRequest<GetEnergyGroupListResponse>(context) {
    private val TAG = GetEnergyGroupListRequest::class.java.simpleName
    override fun getUrl(): String {
        return getApiUrl("v2/d/dem/group")
    }

    override fun parseResponse(jsonString: String): GetEnergyGroupListResponse {
        Log.d(TAG, "parseResponse: ${jsonString}")
        // The body is placed under a "data" key before parsing, so a reply such as [{...}] is read
        // as {"data": [{...}]}; the body must be valid JSON on its own for the wrapped text to
        // parse.
        val jsonStringFixed = """
            {
                "data": ${jsonString}
            }
        """.trimIndent()
        return Gson().fromJson(jsonStringFixed, GetEnergyGroupListResponse::class.java)
    }

    override fun getResponseType(): java.lang.reflect.Type {
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getQueryParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        id?.let { params["id"] = it }
        return params
    }

    override fun getHeaders(): Map<String, String> {
        // Copies the inherited headers and sets Content-Type, replacing any entry with that exact
        // key.
        return super.getHeaders().toMutableMap().apply {
            put("Content-Type", "application/json; charset=utf-8")
        }
    }

}
