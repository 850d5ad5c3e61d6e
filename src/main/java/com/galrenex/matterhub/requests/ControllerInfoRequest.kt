/*
 * Builds a POST to the v2/d/matter/certs/hub API path whose JSON body carries the node id and the
 * csr string. The reply is mapped onto ControllerInfoResponse with Gson.
 */
package com.galrenex.matterhub.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ControllerInfoRequest(
    context: Context,          private val matterNodeId : String,
    private val csr : String    ) : BaseRequest<ControllerInfoResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/matter/certs/hub")
    }


    /**
     * Gson maps the whole reply string onto the response class, so field names must match its
     * SerializedName keys.
     */
    override fun parseResponseWithOutData(jsonString: String): ControllerInfoResponse {
        return Gson().fromJson(jsonString, ControllerInfoResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<ControllerInfoResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    /**
     * The body keys "matterNodeId" and "csr" hold the constructor values unchanged.
     */
    override fun getJsonBody(): JsonObject? {
        return JsonObject().apply {
            // 添加JSON字段
            addProperty("matterNodeId", matterNodeId)
            addProperty("csr", csr)
        }
    }


}
