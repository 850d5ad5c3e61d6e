/*
 * Posts a list of relation maps with a type string to v2/d/nspro-relation and reads back a
 * BaseResponse without data. Only the path, method, body and parsing are set here.
 */
package com.galrenex.common.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Nspro 配置请求
 * POST /v2/d/nspro-relation
 */
class NsproRelationRequest(
    context: Context,
    private val type: String,
    private val relation: List<Map<String, Any?>>  // 关系列表
) : BaseRequest<BaseResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/nspro-relation")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        val relationArray = JsonArray()
        // Each map becomes one JSON object, with entries in map iteration order. Each value goes
        // through Gson.toJsonTree, so a null becomes JsonNull and nested maps or lists become
        // nested JSON.
        relation.forEach { relationMap ->
            val relationObject = JsonObject()
            relationMap.forEach { (key, value) ->
                relationObject.add(key, Gson().toJsonTree(value))
            }
            relationArray.add(relationObject)
        }

        // For type "x" and relation [{"a":1}] the body is {"relation":[{"a":1}],"type":"x"}. An
        // empty list gives an empty relation array.
        return JsonObject().apply {
            add("relation", relationArray)
            addProperty("type", type)
        }
    }

    override fun parseResponseWithOutData(jsonString: String): BaseResponse {
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {}.type
    }
}
