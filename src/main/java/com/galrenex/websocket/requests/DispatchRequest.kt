/*
 * Describes a POST to the "dispatch/app" path whose JSON body lists the accepted transports. The
 * overrides give BaseRequest the URL, method, body and parsing, and Gson turns the reply text into
 * a DispatchResponse.
 */
package com.galrenex.websocket.requests

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DispatchRequest(context: Context) : BaseRequest<DispatchResponse>(context) {
    override fun getUrl(): String {
        return getDispUrl("dispatch/app")
    }
    override fun parseResponseWithOutData(jsonString: String): DispatchResponse {
        return Gson().fromJson(jsonString, DispatchResponse::class.java)
    }
    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass keeps the nullable DispatchResponse type available at
        // runtime.
        return object : TypeToken<DispatchResponse?>() {}.type
    }
    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }
    override fun getJsonBody(): JsonObject? {
        val jsonObject = JsonObject()
        // Both transport names go in one comma-joined string under a single key.
        jsonObject.addProperty("accept", "mqtt,ws")
        return jsonObject
    }
}
