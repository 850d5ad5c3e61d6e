/*
 * Builds a GET request for temperature and humidity history. setParams stores a device id and a
 * last value, getQueryParams sends both, and the reply is logged and then parsed by Gson.
 */
package com.galrenex.common.repository.city_info

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.protocol.api.TempHumHistoryResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TempHumHistoryRequest(context: Context) :
    BaseRequest<TempHumHistoryResponse>(context) {

    private var deviceid: String = ""
    private var last: String = ""

    companion object {
        private const val API_PATH = "v2/d/temp-hum-history"
    }

    /**
     * Needs to be called before the query is built. Each value is turned into text with toString,
     * so 24 becomes "24" and 24.0 becomes "24.0", and an absent key gives an empty string.
     */
    fun setParams(map: Map<String, Any>) {
        deviceid = map["deviceid"]?.toString() ?: ""
        last = map["last"]?.toString() ?: ""
    }

    override fun getUrl(): String {
        return getApiUrl(API_PATH)
    }

    override fun parseResponse(jsonString: String): TempHumHistoryResponse {
        Log.d("TempHumHistoryRequest", "收到请求，数据${jsonString}")
        val gson = Gson()
        return gson.fromJson(jsonString, TempHumHistoryResponse::class.java)
    }

    override fun getResponseType(): java.lang.reflect.Type {
        return object : TypeToken<TempHumHistoryResponse>() {}.type
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.GET
    }

    /**
     * Both keys are always sent, even when empty.
     */
    override fun getQueryParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["deviceid"] = deviceid
        params["last"] = last
        Log.d("TempHumHistoryRequest", "getQueryParams: $params")
        return params
    }
}
