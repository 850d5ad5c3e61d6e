/*
 * Builds a POST to the group-execute endpoint whose JSON body pairs the given id with the params
 * map, and reads the reply as a plain BaseResponse.
 */
package com.galrenex.group.request

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ExecuteGroupRequest(context: Context,
                          private val id: String,
                          private val params: Map<String, Any?>) : BaseRequest<BaseResponse>(context) {


    override fun getUrl(): String {
        return getApiUrl("v2/d/execute-group")
    }

    override fun parseResponseWithOutData(jsonString: String): BaseResponse {
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getResponseType(): Type {
        // BaseResponse is not generic, so this token resolves to the same type as the class
        // literal above.
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
         val body = JsonObject()
         // Gson turns the Map into a JSON object, so asJsonObject below does not fail; id "g1"
         // with params {"a": 1} gives {"id":"g1","params":{"a":1}}.
         val gsonParams = Gson().toJsonTree(params)
         body.addProperty("id", id)
         body.add("params", gsonParams.asJsonObject)
        return body
    }
}
