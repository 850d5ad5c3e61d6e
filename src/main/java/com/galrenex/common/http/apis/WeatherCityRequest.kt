/*
 * Builds a city lookup request to the v2/d/city API path, sending location and langTag as query
 * parameters and parsing the JSON reply into a WeatherCityResponse with Gson. The overrides supply
 * the URL, query and parsing that the BaseRequest base works with.
 */
package com.galrenex.common.http.apis

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WeatherCityRequest(
    context: Context,
    val location: String,
    val langTag: String,
) : BaseRequest<WeatherCityResponse>(context) {
    override fun getUrl(): String = getApiUrl("v2/d/city")

    override fun parseResponseWithOutData(jsonString: String): WeatherCityResponse {
        return Gson().fromJson(jsonString, WeatherCityResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<WeatherCityResponse>() {}.type
    }

    override fun getQueryParams(): Map<String, String> = mapOf(
            "location" to location,
            "langTag" to langTag,
        )
}
