/*
 * Supplies the endpoint path, query parameters and Gson parsing that BaseRequest needs to fetch
 * one device's history as a DeviceHistoryResponse.
 */
package com.galrenex.common.protocol.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DeviceHistoryRequest(
        context: Context,
        val deviceId: String,
        val from: Number,
        val type: String = "all",
        val num: Int = 30,
) : BaseRequest<DeviceHistoryResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/history/device-history")
    }

    override fun parseResponseWithOutData(jsonString: String): DeviceHistoryResponse {
        return Gson().fromJson(jsonString, DeviceHistoryResponse::class.java)
    }

    override fun getResponseType(): Type {
        // The anonymous TypeToken subclass keeps the full response type at runtime.
        return object : TypeToken<DeviceHistoryResponse>() {}.type
    }

    override fun getQueryParams(): Map<String, String> {
        // from is sent through toString, so an Int 5 becomes "5" but a Double 5.0 becomes "5.0";
        // type defaults to "all" and num to "30".
        return mapOf(
                "deviceid" to deviceId,
                "type" to type,
                "num" to num.toString(),
                "from" to from.toString()
        )
    }
}
