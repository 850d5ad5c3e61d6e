/*
 * Queries v2/d/device-usage-d for one device's air quality history and decodes the reply into
 * GetAirQualityHistoryResponse with Gson. Unlike the other requests here, it also overrides
 * parseResponse to log both the raw JSON and the parsed object.
 */
package com.galrenex.common.protocol.api

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.Instant

class GetAirQualityHistoryRequest(
    context: Context,
    val deviceId: String,
    val dateType: String
) : BaseRequest<GetAirQualityHistoryResponse>(context) {

    override fun getUrl(): String {
        // Same path as GetDeviceUsageDataRequest; only the response class differs.
        return getApiUrl("v2/d/device-usage-d")
    }

    override fun parseResponseWithOutData(jsonString: String): GetAirQualityHistoryResponse {
        return Gson().fromJson(jsonString, GetAirQualityHistoryResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<GetAirQualityHistoryResponse>() {}.type
    }

    override fun getQueryParams(): Map<String, String> {
        return mapOf(
            "deviceid" to deviceId,
            "last" to Instant.now().toString(),
            "dateType" to dateType
        )
    }

    // use this function to parse response
    override fun parseResponse(jsonString: String): GetAirQualityHistoryResponse {
        // Logs the whole raw body, then the parsed object through its toString.
        Log.d("AirQualityHistoryRequest","收到请求，数据" + jsonString);
        val response =  Gson().fromJson(jsonString, GetAirQualityHistoryResponse::class.java);
        Log.d("AirQualityHistoryRequest","返回数据，数据" + response);
        return response;
    }
}
