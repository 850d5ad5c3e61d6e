/*
 * Sends a POST to the node report path whose JSON body holds a "nodes" array, with one object per
 * input map, and a boolean "refresh" flag. The overrides give BaseRequest the method, URL, body
 * and response type. The reply is parsed with Gson into a plain BaseResponse, with no typed data
 * payload.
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

class ReportReachableRequest(
    context: Context,
    val nodes: List<Map<String, Any>>,
    val refresh: Boolean = false
) : BaseRequest<BaseResponse>(context){
    override fun getResponseType(): Type {
        return object : TypeToken<BaseResponse>() {}.type
    }

    override fun getUrl(): String {
        return getApiUrl("v2/d/matter/nodes/report")
    }

    override fun parseResponseWithOutData(jsonString: String): BaseResponse {
        return Gson().fromJson(jsonString, BaseResponse::class.java)
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        return JsonObject().apply {
            // nodes
            val nodesArray = JsonArray()
            nodes.forEach { nodeMap: Map<String, Any> ->
                val nodeObj = JsonObject()
                // 将HashMap中的每个键值对添加到JsonObject中
                nodeMap.entries.forEach { entry ->
                    val key = entry.key
                    val value = entry.value
                    // toJsonTree serialises each value by its runtime type, so nested maps, lists
                    // and numbers keep their shape inside the node object.
                    nodeObj.add(key, Gson().toJsonTree(value))
                }
                nodesArray.add(nodeObj)
            }
            add("nodes", nodesArray)

            // Defaults to false, so the "refresh" field is in every body even when the caller does
            // not set it.
            addProperty("refresh", refresh)
        }
    }
}
