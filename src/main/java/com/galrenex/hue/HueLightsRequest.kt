/*
 * Requests a bridge's lights from its IP and token, and parses the reply into a map of tempId to
 * light.
 */
package com.galrenex.hue

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import java.lang.reflect.Type

class HueLightsRequest(
    context: Context,
    private val ip: String,
    private val token: String
) : BaseRequest<HueLightsResponse>(context) {

    override fun getUrl(): String {

        return "http://$ip/api/$token/lights"
    }

    override fun parseResponseWithOutData(jsonString: String): HueLightsResponse {

        val lights = HueLightsResponse()
        // Any parse error is swallowed and leaves data null, which makes the poller skip that
        // round.
        try {
            val gson = com.google.gson.Gson()
            val type = object : com.google.gson.reflect.TypeToken<Map<String, Intent>>() {}.type
            lights.data = gson.fromJson(jsonString, type)
        } catch (e: Exception) {
        }
        return lights
    }

    override fun getResponseType(): Type = HueLightsResponse::class.java

}
