/*
 * Builds a POST request for the energy data of one group. Callers set id, and optionally type,
 * date or recently, on the instance; getJsonBody then turns these into the JSON body, and Gson
 * parses the reply.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.energy.GetEnergyDataByGroupIdResponse
import com.galrenex.common.repository.energy.Type
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class GetEnergyDataByGroupIdRequest(context: Context) :
    BaseRequest<GetEnergyDataByGroupIdResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/dem/query-energy")
    }

    override fun parseResponse(jsonString: String): GetEnergyDataByGroupIdResponse {
        return Gson().fromJson(jsonString, GetEnergyDataByGroupIdResponse::class.java)
    }

    override fun getResponseType(): java.lang.reflect.Type {
        return object : TypeToken<GetEnergyDataByGroupIdResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    private var id: String = ""
    var type = Type.R
    /**
     * Defaults to the device's current local date at construction, as eight digits ordered year,
     * month, day; it is sent only when type is Type.W.
     */
    var date: String = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    var recently = 7

    fun setId(id: String) {
        this.id = id
    }

    /**
     * Produces {"id": id, "summary": {...}}. With Type.R and recently 7, summary is {"type":
     * Type.R.value, "recently": 7}; Type.W carries date instead, and any other type gets an empty
     * summary.
     */
    override fun getJsonBody(): JsonObject? {
        val reqJson = JsonObject().apply {
            addProperty("id", id)
            when (type) {
                Type.R -> add(
                    "summary",
                    Gson().toJsonTree(mapOf("type" to type.value, "recently" to recently))
                )

                Type.W -> add(
                    "summary",
                    Gson().toJsonTree(mapOf("type" to type.value, "date" to date))
                )

                else -> add("summary", Gson().toJsonTree(mapOf<String, Any>()))
            }
        }

        return reqJson
    }
}
