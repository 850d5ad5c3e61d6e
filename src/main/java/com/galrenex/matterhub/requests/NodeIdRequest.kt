/*
 * Requests a node id by POSTing to the v2/d/matter/nodes/id API path. The reply is mapped onto
 * NodeIdResponse with Gson.
 */
package com.galrenex.matterhub.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NodeIdRequest (
    context: Context,
) : BaseRequest<NodeIdResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/matter/nodes/id")
    }

    override fun parseResponseWithOutData(jsonString: String): NodeIdResponse {
        return Gson().fromJson(jsonString, NodeIdResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<NodeIdResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    /**
     * The body is an empty JSON object, so the request sends no parameters.
     */
    override fun getJsonBody(): JsonObject? {
        return JsonObject()
    }

}
