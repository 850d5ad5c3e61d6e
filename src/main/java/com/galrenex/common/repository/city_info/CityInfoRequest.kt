/*
 * Builds a request for city weather information. The optional location, city id and day count
 * become query parameters, and the reply body is logged and then read by Gson into a
 * CityInfoResponse.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class CityInfoRequest(
    context: Context,
    private val geo: String?,
    private val days: Int?,
    private val cityId: String?
) : BaseRequest<CityInfoResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/city-info")
    }

    /**
     * Only non-null constructor values are added, so a null value leaves its key out rather than
     * sending it empty. days is written as a decimal string, so 3 becomes "3".
     */
    override fun getQueryParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        geo?.let {
            params["geo"] = it
        }
        cityId?.let {
            params["cityId"] = it
        }
        days?.let {
            params["days"] = it.toString()
        }
        return params
    }

    override fun parseResponse(jsonString: String): CityInfoResponse {
        Log.d(TAG, "收到请求，数据${jsonString}")
        val gson = Gson()
        return gson.fromJson(jsonString, CityInfoResponse::class.java)
    }

    override fun getResponseType(): java.lang.reflect.Type {
        return object : TypeToken<CityInfoResponse>() {}.type
    }

    companion object {
        private const val TAG = "CityInfoRequest"
    }
}
