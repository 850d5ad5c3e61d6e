/*
 * Gson fills forecast directly despite the private setter; it stays null when the reply lacks it.
 */
package com.galrenex.zigbee.business.api_proxy_reques.api

import com.galrenex.common.http.base.BaseResponse

class WeatherProxyResponse : BaseResponse() {
    var forecast: List<Map<String, Any>>? = null
        private set

    override fun toString(): String {
        return "WeatherProxyResponse(forecast=$forecast)"
    }
}
