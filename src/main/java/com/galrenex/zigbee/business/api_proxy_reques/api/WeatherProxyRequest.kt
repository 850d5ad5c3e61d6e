/*
 * Turns the weather template inside a proxy payload into an HTTP request and parses the reply with
 * Gson into WeatherProxyResponse. BaseRequest reads the request's path, method and JSON body
 * through the overridden getters, and all three come from the template.
 */
package com.galrenex.zigbee.business.api_proxy_reques.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.zigbee.business.api_proxy_reques.APIProxyRequestPayload
import com.galrenex.zigbee.business.api_proxy_reques.WeatherRequestTemplate
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class WeatherProxyRequest(
    context: Context,
    private val payload: APIProxyRequestPayload
) : BaseRequest<WeatherProxyResponse>(context) {

    /**
     * Cast runs at construction and throws ClassCastException if the payload carries another
     * template type.
     */
    private val templateBody = payload.templateBody as WeatherRequestTemplate

    /**
     * Leading slashes are stripped first, so "/weather" becomes "weather" before getApiUrl joins
     * it.
     */
    override fun getUrl(): String = getApiUrl(templateBody.uri.trimStart('/'))

    /**
     * Matching ignores case; anything besides GET, empty included, falls back to POST.
     */
    override fun getMethod(): HttpMethod = when (templateBody.method.uppercase()) {
        "POST" -> HttpMethod.POST
        "GET" -> HttpMethod.GET
        else -> HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        val body = templateBody.body
        return JsonObject().apply {
            addProperty("geo", body.geo)
            addProperty("forecastDays", body.forecastDays)
            add("forecast", JsonObject().apply {
                add("day", JsonArray().apply { body.forecast.day.forEach { add(it) } })
                add("hour", JsonArray().apply { body.forecast.hour.forEach { add(it) } })
            })
        }
    }

    override fun parseResponse(jsonString: String): WeatherProxyResponse {
        return Gson().fromJson(jsonString, WeatherProxyResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<WeatherProxyResponse>() {}.type
    }
}
