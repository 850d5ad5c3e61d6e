/*
 * Builds a request for one device's illumination usage history, supplying the endpoint path, query
 * parameters and response type that BaseRequest uses to send the call and decode its reply.
 */
package com.galrenex.common.protocol.api

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.time.Instant

class GetLuxHistoryRequest(
    context: Context,
    val deviceId: String,
    val dateType: String
) : BaseRequest<GetLuxHistoryResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/device-usage-d")

    /**
     * A new Gson instance maps the whole JSON body straight onto GetLuxHistoryResponse.
     */
    override fun parseResponseWithOutData(jsonString: String): GetLuxHistoryResponse =
        Gson().fromJson(jsonString, GetLuxHistoryResponse::class.java)

    override fun getResponseType(): Type = object : TypeToken<GetLuxHistoryResponse>() {}.type

    /**
     * The "last" value is read each time the parameters are built, so it is the current UTC moment
     * in ISO-8601 text.
     */
    override fun getQueryParams(): Map<String, String> = mapOf(
        "deviceid" to deviceId,
        "last" to Instant.now().toString(),
        "dateType" to dateType
    )
}
