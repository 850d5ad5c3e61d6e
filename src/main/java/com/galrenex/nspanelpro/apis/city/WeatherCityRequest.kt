/*
 * Builds a request for the v2/d/city path through getApiUrl, sending location and langTag as query
 * parameters and parsing the JSON body with Gson into a WeatherCityResponse.
 */
package com.galrenex.nspanelpro.apis.city

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WeatherCityRequest(context: Context, val location: String, val langTag: String) :
    BaseRequest<WeatherCityResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/city")
    }

    public override fun parseResponseWithOutData(jsonString: String): WeatherCityResponse {
        return Gson().fromJson(jsonString, WeatherCityResponse::class.java)
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass captures the nullable response type at runtime.
        return object : TypeToken<WeatherCityResponse?>() {}.type
    }

    override fun getQueryParams(): Map<String, String> {
        return mapOf(
            "location" to location,
            "langTag" to langTag,
        )
    }
}
