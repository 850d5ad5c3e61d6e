/*
 * Sends a PUT of new light state to one light on a bridge, addressed by its tempId. setParams
 * supplies the body and must be called before sending, or the body is an empty JSON object.
 */
package com.galrenex.hue

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class HueLightsStateRequest(context: Context, private val ip: String, private val token: String, private val tempId: String) :
    BaseRequest<BaseResponse>(context) {

    private var params: Map<String, Any> = mapOf()


    override fun getUrl(): String {

        return "http://$ip/api/$token/lights/$tempId/state"

    }

    fun setParams(map: Map<String, Any>) {
        params = map
    }

    override fun getMethod(): HttpMethod = HttpMethod.PUT


    override fun parseResponseWithOutData(jsonString: String): BaseResponse {

        // The whole reply is mapped onto BaseResponse, and fields it lacks stay at their defaults.
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {
        }.type
    }

    override fun getJsonBody(): JsonObject? {
        val gson = Gson()
        return gson.toJsonTree(params).asJsonObject
    }

}
