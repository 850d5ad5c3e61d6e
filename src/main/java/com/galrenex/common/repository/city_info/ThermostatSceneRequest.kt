/*
 * Builds a POST request for the scene details of one device, sending device id, page and size as a
 * JSON body and parsing the reply with Gson.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.thermostat.api.ThermostatSceneResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class ThermostatSceneRequest(
    context: Context,
    private val deviceid: String?,
    private val page: Int?,
    private val size: Int?
) : BaseRequest<ThermostatSceneResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/smartscene2/combination/detail")
    }

    override fun parseResponse(jsonString: String): ThermostatSceneResponse {
        val gson = Gson()
        return gson.fromJson(jsonString, ThermostatSceneResponse::class.java)
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getResponseType(): java.lang.reflect.Type {
        return object : TypeToken<ThermostatSceneResponse>() {}.type
    }

    /**
     * Gson's addProperty writes a null argument as JSON null, so every key appears in the body
     * even when its constructor value is null; page 1 and size 20 give "page": 1, "size": 20.
     */
    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            addProperty("deviceid", deviceid)
            addProperty("page", page)
            addProperty("size", size)
        }
    }
}
