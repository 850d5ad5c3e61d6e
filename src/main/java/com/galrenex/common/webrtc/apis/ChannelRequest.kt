/*
 * Builds a POST request to the kvs-channel API carrying the given device ids, and names
 * ChannelResponse as the type the reply is read into.
 */
package com.galrenex.common.webrtc.apis

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.lang.reflect.Type

class ChannelRequest(context: Context, private val mDeviceList: List<String>) : BaseRequest<ChannelResponse>(context) {

    override fun getUrl(): String {
        return getApiUrl("v2/d/kvs-channel")
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getJsonBody(): JsonObject {
        val body = JsonObject()
        val deviceIds = JsonArray()

        // Ids are added in list order, with duplicates kept; an empty list still sends an empty
        // deviceIds array.
        mDeviceList.forEach {
            deviceIds.add(it)
        }
        body.add("deviceIds", deviceIds)
        return body
    }

    override fun getResponseType(): Type {
        return ChannelResponse::class.java
    }

    companion object {
        const val TAG = "ChannelRequest"
    }
}
