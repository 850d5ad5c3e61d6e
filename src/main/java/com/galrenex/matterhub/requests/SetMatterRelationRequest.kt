/*
 * Sends a POST to the "v2/d/nspro-relation" path. Its JSON body carries a "relation" array, with
 * one object per input map, and a fixed "type" of "deviceAndGroup". The overrides give BaseRequest
 * the method, URL, body and response type. The reply is parsed with Gson into a plain
 * BaseResponse.
 */
package com.galrenex.matterhub.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SetMatterRelationRequest(
    context: Context,
    val relation: List<Map<String, Any>>,
) : BaseRequest<BaseResponse>(context){
    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getUrl(): String {
        return getApiUrl("v2/d/nspro-relation");
    }

    override fun parseResponseWithOutData(jsonString: String): BaseResponse {
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            // relation
            val relationArray = JsonArray()
            relation.forEach { nodeMap: Map<String, Any> ->
                val nodeObj = JsonObject()
                // 将HashMap中的每个键值对添加到JsonObject中
                nodeMap.entries.forEach { entry ->
                    val key = entry.key
                    val value = entry.value
                    // Values are converted by their runtime type, so nested lists or maps arrive
                    // as nested JSON, not as strings.
                    nodeObj.add(key, Gson().toJsonTree(value))
                }
                relationArray.add(nodeObj)
            }
            add("relation", relationArray)

            // The type is constant, so this request can only send relations of the
            // "deviceAndGroup" kind.
            addProperty("type", "deviceAndGroup")
        }
    }
}
