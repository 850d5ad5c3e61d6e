/*
 * Builds the device usage query on v2/d/device-usage-d for one device and date type, decoding
 * replies with Gson into GetDeviceUsageDataResponse. It keeps the base parseResponse and adds no
 * logging.
 */
package com.galrenex.common.protocol.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.Instant

class GetDeviceUsageDataRequest(
    context: Context,
    val deviceId: String,
    val dateType: String
) : BaseRequest<GetDeviceUsageDataResponse>(context) {
    override fun getUrl(): String {
        return getApiUrl("v2/d/device-usage-d")
    }

    override fun parseResponseWithOutData(jsonString: String): GetDeviceUsageDataResponse {
        return Gson().fromJson(jsonString, GetDeviceUsageDataResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<GetDeviceUsageDataResponse>() {}.type
    }

    override fun getQueryParams(): Map<String, String> {
        // last is Instant.now() in ISO-8601 UTC form, so each build of the parameters sends a new
        // timestamp.
        return mapOf(
            "deviceid" to deviceId,
            "last" to Instant.now().toString(),
            "dateType" to dateType
        )
    }
}
